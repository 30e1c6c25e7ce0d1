/*
 * Opens a post page with PostTask and checks the header, the hubs and tags, and which kinds of
 * body block appear. Then it passes the post's raw comments text to PageParser.getPostCommentList
 * to check thread indents, paging and the viewer's flags. A later page of comments is parsed from
 * a start index plus the doom entries of the earlier page, and those entries give the indent of
 * the replies it continues.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import com.core.geekhabr.norvetro.geekhabrcore.classes.DoomPadding;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostComment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostCommentItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHub;
import com.norvetro.geekhabr.classes.tasks.PostTask;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.Item;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.HABR;
import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.context;
import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The post page: ContentParser through PostTask, the body blocks and the comment thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    @BeforeClass
    public static void startSite() {
        // Runs once for the whole class, before any test.
        StandInSite.start();
    }

    @Before
    public void resetSite() {
        // Runs before every test.
        StandInSite.reset();
    }

    private Post open(String url) throws Exception {
        // PostTask yields a one-element list holding the parsed post.
        ArrayList<Post> list = run(new PostTask(context(), url, true, false));
        return list.get(0);
    }

    @Test
    public void postPageGivesTheHeaderHubsTagsAndEveryBodyBlock() throws Exception {
        Post post = open(HABR + "/post/101/");
        assertEquals("101", post.post_id);
        assertEquals("Пишем парсер на Java", post.title);
        assertEquals("Tutorial", post.flag);
        // page_url holds the site root, not the post URL.
        assertEquals(HABR, post.page_url);
        List<UserHub> hubs = post.getHubList(post.hubs);
        assertEquals(2, hubs.size());
        assertEquals(HABR + "/hub/java/", hubs.get(0).url);
        // Tags are decoded with the same getHubList as hubs; this checks the second tag.
        assertEquals("парсер", post.getHubList(post.tags).get(1).title);
        Set<String> kinds = new HashSet<>();
        for (PostContent content : post.contents)
            kinds.add(content.type);
        // Each of the six block kinds must appear at least once; the kind is passed as the message
        // so a failure names the missing one.
        for (String kind : new String[]{Item.TEXT, Item.QUOTE, Item.IMAGE, Item.VIDEO, Item.TABLE, Item.CODE})
            assertTrue(kind, kinds.contains(kind));
        // A null input gives null, not an empty list.
        assertNull(new PageParser().getPostContentList(null));
    }

    @Test
    public void commentThreadIndentsRepliesAcrossPages() throws Exception {
        String comments = open(HABR + "/post/101/").comments;
        // Start index 0 with null doom parses the thread from its first comment.
        PostComment page = new PageParser(context()).getPostCommentList(comments, 0, null);
        assertEquals(5, page.comments.size());
        // The paddings are kept so the next page's indent can be compared with them.
        int[] padding = new int[5];
        for (int i = 0; i < 5; i++)
            padding[i] = page.comments.get(i).padding;
        assertEquals(0, padding[0]);
        assertTrue(padding[1] > padding[0]);
        assertTrue(padding[2] > padding[1]);
        // The fourth comment is back at 0, so it starts a new top-level thread.
        assertEquals(0, padding[3]);
        PostCommentItem first = page.comments.get(0);
        assertEquals("1001", first.id);
        assertEquals("bob", first.userName);
        assertEquals(HABR + "/users/bob/", first.userUrl);
        assertEquals("add", first.value);
        assertEquals(Item.QUOTE, page.comments.get(1).message.get(0).type);
        // The fourth comment is flagged as banned.
        assertTrue(page.comments.get(3).baned);
        // The guest gets no mail subscription flag.
        assertFalse(page.check_mail);

        // the next page starts after the reply's parent: the doom of the earlier page gives its indent
        ArrayList<DoomPadding> earlier = new ArrayList<>(page.doom.subList(0, 2));
        // Passing a copy of the subList keeps anything the parser does to the list from changing
        // page.doom; start index 2 skips the first two comments.
        PostComment next = new PageParser(context()).getPostCommentList(comments, 2, earlier);
        // Starting at index 2 leaves 5 - 2 = 3 comments.
        assertEquals(3, next.comments.size());
        // The first comment on this page is the reply that had padding[2], and it gets the same
        // indent.
        assertEquals(padding[2], next.comments.get(0).padding);
        // The doom list ends with 5 entries, as many as the full first page had.
        assertEquals(5, next.doom.size());
    }

    @Test
    public void loggedInThreadCarriesTheSubscriptionsAndFavourites() throws Exception {
        // The session is stored before the post is opened, so the thread is parsed as the
        // viewer's.
        Fetch.loginAlice();
        PostComment page = new PageParser(context()).getPostCommentList(open(HABR + "/post/101/").comments, 0, null);
        assertTrue(page.check_mail);
        assertTrue(page.check_tracker);
        // The second comment, marked by the viewer, reads "remove" where the guest would see
        // "add".
        assertEquals("remove", page.comments.get(1).value);
    }
}
