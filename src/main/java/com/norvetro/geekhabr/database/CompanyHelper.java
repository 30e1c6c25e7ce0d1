/*
 * Keeps companies in the SQLite table table_company, keyed by the page URL they came from.
 * insertList swaps out one page's rows, getList rebuilds Company objects from them ordered by _id,
 * and updateItem rewrites rows by company id. getContentValues is the single field-to-column
 * mapping used by both writes.
 */
package com.norvetro.geekhabr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetro.geekhabr.objects.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyHelper extends BaseHelper {

	public CompanyHelper(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Two fields go to columns under different names: icone goes to avatar, and index goes to
	 * company_index through Content.Company.index.
	 */
	private ContentValues getContentValues(Company data) {
		ContentValues cv = new ContentValues();
		cv.put(Content.Company.post, data.post);
		cv.put(Content.Company.company_id, data.id);
		cv.put(Content.Company.fans, data.fans);
		cv.put(Content.Company.avatar, data.icone);
		cv.put(Content.Company.index, data.index);
		cv.put(Content.Company.name, data.name);
		cv.put(Content.Company.page_url, data.page_url);
		cv.put(Content.Company.posts, data.posts);
		cv.put(Content.Company.url, data.url);
		cv.put(Content.Company.value, data.value);
		return cv;
	}

	/**
	 * Returns an empty list, not null, when the page has no stored rows.
	 */
	public ArrayList<Company> getList(String page_url) {
		ArrayList<Company> list = new ArrayList<Company>();

		Cursor c = db.query("table_company",
				null,
				Content.Company.page_url+"=?", new String[] { page_url },
				null, null,
				"_id ASC");

		// The do-while runs only after moveToFirst finds a first row.
		if(c != null && c.moveToFirst()){
			do{
				Company data = new Company();
				data.name = c.getString(c.getColumnIndexOrThrow(Content.Company.name));
				data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Company.page_url));
				data.fans = c.getString(c.getColumnIndexOrThrow(Content.Company.fans));
				data.id = c.getString(c.getColumnIndexOrThrow(Content.Company.company_id));
				data.index = c.getString(c.getColumnIndexOrThrow(Content.Company.index));
				data.post = c.getString(c.getColumnIndexOrThrow(Content.Company.post));
				data.value = c.getString(c.getColumnIndexOrThrow(Content.Company.value));
				data.posts = c.getString(c.getColumnIndexOrThrow(Content.Company.posts));
				data.url = c.getString(c.getColumnIndexOrThrow(Content.Company.url));
				data.icone = c.getString(c.getColumnIndexOrThrow(Content.Company.avatar));
				
				list.add(data);
			}while (c.moveToNext());
		}
		if(c != null){
			c.close();
		}
		return list;
	}

	/**
	 * Calling again with the same page_url leaves only the new list. An empty list only deletes
	 * that page's rows.
	 */
	public void insertList(List<Company> list, String page_url) {
		db.delete("table_company", Content.Company.page_url+"=?",
				new String[]{page_url});
		for(Company data : list){
			// Sets page_url on the caller's objects so that getList(page_url) will return them.
			data.page_url = page_url;
			insert("table_company", getContentValues(data));
		}
	}
	
	/**
	 * Matches company_id on every page at once. page_url is overwritten from data.page_url.
	 */
	public void updateItem(Company data) {
		db.update("table_company", getContentValues(data), 
				Content.Company.company_id+"=?", new String[]{data.id});
	}

}
