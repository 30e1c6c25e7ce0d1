/*
 * Holds the column-name strings that the database helpers use in ContentValues and queries, one
 * nested class per kind of record. CommentHelper goes through Content.Comment and CompanyHelper
 * through Content.Company, so changing a value here changes which column those helpers read and
 * write. The fields are static but not final, so any code can reassign them at run time, and every
 * later query then uses the new name.
 */
package com.norvetro.geekhabr.database;

public class Content {
	/**
	 * Column names for stored posts. Every value here is spelled the same as its field.
	 */
	public static class Post {
		public static String post_id = "post_id";
		public static String action = "action";
		public static String favorite_count = "favorite_count";
		public static String voting_mark = "voting_mark";
		public static String full_page = "full_page";
		public static String content = "content";
		public static String title = "title";
		public static String url = "url";
		public static String page_url = "page_url";
		public static String date = "date";
		public static String image = "image";
		public static String author = "author";
		public static String author_rating = "author_rating";
		public static String view_count = "view_count";
		public static String comment_count = "comment_count";
		public static String hubs = "hubs";
		public static String flag = "flag";
		public static String flow = "flow";
		public static String flow_url = "flow_url";
		public static String author_url = "author_url";
		public static String company = "company";
		public static String error = "error";
		public static String comments = "comments";
		public static String tags = "tags";
		public static String edit_url = "edit_url";
	}

	/**
	 * Used by CommentHelper. comment_id holds Comment.id and is the key updateItem matches on. The
	 * table's _id, used there for ordering, is not listed here.
	 */
	public static class Comment {
		public static String comment_id = "comment_id";
		public static String avatar = "avatar";
		public static String action = "action";
		public static String voting = "voting";
		public static String count = "count";
		public static String name = "name";
		public static String url = "url";
		public static String page_url = "page_url";
		public static String message = "message";
		public static String date = "date";
		public static String title = "title";
	}
	
	/**
	 * Used by CompanyHelper. index is the one field whose value differs from its name: it names
	 * the company_index column.
	 */
	public static class Company {
		public static String company_id = "company_id";
		public static String fans = "fans";
		public static String index = "company_index";
		public static String name = "name";
		public static String url = "url";
		public static String page_url = "page_url";
		public static String post = "post";
		public static String value = "value";
		public static String posts = "posts";
		public static String avatar = "avatar";
	}
	
	/**
	 * The field usr_id names the user_id column. The other values match their field names.
	 */
	public static class User {
		public static String usr_id = "user_id";
		public static String karma = "karma";
		public static String name = "name";
		public static String page_url = "page_url";
		public static String url = "url";
		public static String avatar = "avatar";
		public static String rating = "rating";
		public static String votes = "votes";
		public static String life_time = "life_time";
		public static String value = "value";
		public static String last_post = "last_post";
	}
	
	/**
	 * Tm and Session are the only groups here without a page_url column.
	 */
	public static class Tm {
		public static String tm_table = "tm_table";
		public static String url = "url";
		public static String title = "title";
		public static String time_published = "time_published";
		public static String type = "type";
		public static String comments_count = "comments_count";
		public static String reading_count = "reading_count";
		public static String favorites_count = "favorites_count";
		public static String rating_count = "rating_count";
	}
	
	public static class Hub {
		public static String hub_id = "hub_id";
		public static String value = "value";
		public static String habra_index = "habra_index";
		public static String page_url = "page_url";
		public static String title = "title";
		public static String url = "url";
		public static String member_count = "member_count";
		public static String post_count = "post_count";
		public static String tags = "tags";
		public static String profiled = "profiled";		
	}

	/**
	 * id and company_id, and also login and user_login, are separate columns. The values are used
	 * exactly as spelled, defination included, so editing one renames the column in every query.
	 */
	public static class Profile {
		public static String page_url = "page_url";
		public static String login = "login";
		public static String id = "id";
		public static String name = "name";
		public static String rating = "rating";
		public static String karma = "karma";
		public static String tab_menu = "tab_menu";
		public static String status = "status";
		public static String content = "content";
		public static String avatar = "avatar";
		public static String value = "value";
		public static String specialization = "specialization"; 
		public static String company_id = "company_id"; 
		public static String defination = "defination";
		public static String user_login = "user_login";
	}
	
	/**
	 * Column names for session data: two id strings, several URLs and user fields. Like Tm, it has
	 * no page_url.
	 */
	public static class Session {
		public static String phpsesid = "phpsesid";
		public static String hsecid = "hsecid";
		public static String url = "url";
		public static String exit_url = "exit_url";
		public static String image_url = "image_url";
		public static String user_url = "user_url";
		public static String user_name = "user_name";
		public static String user_text = "user_text";
	}
}
