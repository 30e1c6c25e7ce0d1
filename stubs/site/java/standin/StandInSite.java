/*
 * Stand-in for the outside servers the app talks to: habrahabr.ru, geektimes.ru, megamozg.ru (and their
 * m. hosts), the sign-in service id.tmtm.ru, the feed API tmfeed.ru and the image hosts
 * (habrastorage.org, hsto.org, img.youtube.com, www.youtube.com, habracdn.net).
 * Test scope only: tests and the README's start command run it in their JVM.
 * Every page is built from the data file (stubs/site/data.json, or the file named by the system property
 * standin.data) plus in-memory state; nothing is canned.
 *
 * ==================================================================================================
 * MARKUP SPECIFICATION (what core.parser.PageParser reads; "->" names the object field an element fills)
 * ==================================================================================================
 * Conventions
 *  - B = site base, e.g. https://habrahabr.ru (no trailing slash). Every absolute URL below starts with B
 *    or with an image host. Image URLs are absolute "https://habrastorage.org/..." (never "//host/...").
 *  - Classes are BEM style. A selector like "a.post__title_link" means: tag a with that class.
 *    Parsers should select by the classes given here; extra classes/attributes may appear.
 *  - An optional element is simply absent when the field is null.
 *  - All pages: HTTP 200, Content-Type text/html; charset=utf-8.
 *
 * 1. Every HTML page (the frame)
 *    <div class="layout">
 *     <div class="main-navbar">
 *      <div class="main-navbar__section main-navbar__section_left"><a class="main-navbar__logo" href="B/">NAME</a></div>
 *      <div class="main-navbar__section main-navbar__section_right">
 *        logged out: <a class="btn btn_navbar_login" href="B/auth/login/">Войти</a>
 *        logged in:  <a class="btn btn_navbar_tracker" href="B/tracker/"><span class="badge">3</span></a>
 *                      (span.badge only when the tracker count > 0; count = tracker items with new comments
 *                       + unread subscriber events)                      -> BaseTask tracker count
 *                    <div class="dropdown">
 *                      <button class="btn btn_navbar_user"><img class="user-info__image-pic" src="AVATAR"></button>
 *                      <div class="dropdown-container">
 *                        <a class="dropdown__user-info user-info" href="https://habrahabr.ru/users/LOGIN/">
 *                           <span class="user-info__nickname">LOGIN</span></a>
 *                                                   -> LoginedUserData.user_url (href, absolute, ends in /),
 *                                                      LoginedUserData.user_name (nickname text)
 *                        <span class="dropdown__user-stats">karma/rating text</span>   (-> user_text if wanted)
 *                        <ul class="n-dropdown-menu">
 *                          <li class="n-dropdown-menu__item"><a href="B/users/LOGIN/">Профиль</a></li> ...
 *                          <li class="n-dropdown-menu__item"><a class="n-dropdown-menu__item-link_exit"
 *                              href="B/auth/logout/">Выход</a></li>        (-> exit_url if wanted)
 *                        </ul></div></div>
 *                    (button.btn > img src -> LoginedUserData.image_url if wanted)
 *      </div></div>
 *     <div class="page"> ... the page kind's content (below) ... </div>
 *     <div class="page__footer"> pagination (section 2) </div>
 *    </div>
 *
 * 2. Pagination (every list kind; page size comes from the data file, "page_size")
 *    Page n>1 of a list at path P is P + "page" + n + "/" (query kept), e.g. /all/page2/, /hubs/page3/,
 *    /search/page2/?q=x&target_type=posts.  Only when a next page exists:
 *    <div class="page__footer"><ul class="arrows-pagination">
 *      <li class="arrows-pagination__item"><a class="arrows-pagination__item-link arrows-pagination__item-link_prev" href="/all/">←</a></li>  (page>1 only)
 *      <li class="arrows-pagination__item"><a class="arrows-pagination__item-link arrows-pagination__item-link_next" href="/all/page3/">→</a></li>
 *    </ul></div>
 *    The last page has an empty div.page__footer (no arrows), so BaseTask's "last arrow" is always "next".
 *    Hrefs are site-relative paths starting with "/".
 *
 * 3. Post list (getPostList): every post-list URL, search with target_type=posts (or none)
 *    <ul class="content-list content-list_posts">
 *     <li class="content-list__item content-list__item_post" id="post_ID">
 *      <article class="post post_preview">        (class "post_draft" too for drafts: no footer -> Post.error = true)
 *       <header class="post__meta">
 *         <a class="post__user-info user-info" href="https://habrahabr.ru/users/LOGIN/">  -> Post.author_url
 *            <img class="user-info__image-pic" src="AVATAR">
 *            <span class="user-info__nickname user-info__nickname_small">LOGIN</span></a>  -> Post.author
 *         <span class="post__user-rating">+12,5</span>                          -> Post.author_rating
 *         <span class="post__time">15 июня 2017 в 10:00</span>                   -> Post.date
 *       </header>
 *       <h2 class="post__title">
 *         <a class="post__title_link" href="https://habrahabr.ru/post/ID/">TITLE</a></h2>  -> Post.title (text), Post.url (href)
 *           (company-blog posts: href B/company/ALIAS/blog/ID/)
 *       <a class="post__company-link" href="B/company/ALIAS/">COMPANY NAME</a>   (company posts only) -> Post.company (text)
 *       <a class="post__flow" href="https://habrahabr.ru/flows/develop/">Разработка</a> (only if the post has a flow)
 *                                                                               -> Post.flow (text), Post.flow_url (href)
 *       <a class="post__edit" href="/topic/edit/ID/">edit</a>   (only on the viewer's own posts) -> Post.edit_url (relative)
 *       <ul class="inline-list post__hubs"> li.inline-list__item > a  (as in 4)
 *       <div class="post__body post__body_crop">
 *         <div class="post__text post__text-html">TEASER (first text paragraph of the body, plus the body's
 *            first image as <img src=...> if it has one)</div>   -> Post.content = text() of this div,
 *                                                                   Post.image = src of the first img in it (else null)
 *         <a class="btn post__habracut-btn" href="URL#habracut">Читать дальше →</a>
 *       </div>
 *       <footer class="post__footer">            (absent for drafts)
 *        <ul class="post-stats">
 *         <li class="post-stats__item post-stats__item_voting-wjt">
 *           <div class="voting-wjt voting-wjt_post"><span class="voting-wjt__counter">+12</span></div></li>  -> Post.voting_mark
 *         <li class="post-stats__item post-stats__item_bookmark">
 *           <button class="btn bookmark__button" data-action="add" data-id="ID">   -> Post.action ("add"/"remove"; "remove" = in
 *             <span class="bookmark__counter">5</span></button></li>                 the viewer's favourites), Post.post_id (data-id),
 *                                                                                   Post.favorite_count (counter text, digits only)
 *         <li class="post-stats__item post-stats__item_views"><span class="post-stats__views-count">1234</span></li>  -> Post.view_count
 *         <li class="post-stats__item post-stats__item_comments">
 *           <a class="post-stats__comments-link" href="URL#comments">7</a>
 *           <span class="post-stats__comments-count_new">+2</span></li>   (span only if the viewer tracks the post and it
 *                                                                            has unread comments)
 *                                  -> Post.comment_count = link text + span text, e.g. "7+2" (app cuts at "+")
 *        </ul></footer>
 *      </article></li> ...
 *    </ul>
 *    Post.post_id for drafts: the li id "post_ID" (strip "post_").  An empty list is the ul with no li.
 *
 * 4. Hubs and tags (both the list card and the post page): HTML fragments kept whole
 *    <ul class="inline-list post__hubs">
 *      <li class="inline-list__item inline-list__item_hub">
 *        <a class="inline-list__item-link hub-link" href="https://habrahabr.ru/hub/java/">Java</a></li> ...</ul>
 *                         -> Post.hubs = outerHtml of ul.post__hubs (Post.getHubList reads li.inline-list__item > a)
 *    <ul class="inline-list post__tags">
 *      <li class="inline-list__item inline-list__item_tag">
 *        <a class="inline-list__item-link post__tag" href="https://habrahabr.ru/search/?q=%5Bjava%5D&amp;target_type=posts&amp;order_by=date">java</a></li> ...</ul>
 *                         -> Post.tags = outerHtml of ul.post__tags
 *
 * 5. Post page (getPost): B/post/ID/ and B/company/ALIAS/blog/ID/ (same page)
 *    <div class="post_page">
 *    <article class="post post_full" id="post_ID" data-id="ID">                       -> Post.post_id (data-id)
 *      <header class="post__meta"> a.post__user-info (-> author_url, with span.user-info__nickname -> author),
 *        span.post__user-rating (-> author_rating), span.post__time (-> date),
 *        span.post__flag (only if the post has a flag, e.g. "Перевод", "Tutorial")  -> Post.flag </header>
 *      <h1 class="post__title"><span class="post__title-text">TITLE</span></h1>      -> Post.title
 *      a.post__company-link (-> company), a.post__flow (-> flow, flow_url), a.post__edit (-> edit_url)  as in 3
 *      ul.post__hubs                                                                   -> Post.hubs (outerHtml)
 *      <div class="post__body post__body_full">
 *        <div class="post__text post__text-html" id="post-content-body">BODY</div>  -> Post.full_page = html() (inner) of this div
 *      </div>
 *      ul.post__tags                                                                   -> Post.tags (outerHtml)
 *      footer.post__footer exactly as in 3 (voting_mark, action, favorite_count, view_count, comment_count)
 *    </article>
 *    <div class="comments-section" id="comments">                  -> Post.comments = outerHtml of div.comments-section
 *      (see 6; always present, even with no comments)
 *    </div></div>
 *    BODY is made of top-level nodes the upp PageParser classifies, one kind per top-level node:
 *      text with links:  plain text, <b>, <i>, <a href="...">, <br>, <h2>, <ul><li>  (not wrapped; consecutive
 *                        text nodes merge into one text item)
 *      quote:  <blockquote>...</blockquote>
 *      image:  <img src="https://habrastorage.org/files/NAME.png" width="W" height="H" alt="...">
 *              (also a gallery: <div class="gallery"><a data-full="SRC"><img src="SRC"></a>...</div>)
 *      video:  <iframe width="560" height="315" src="https://www.youtube.com/embed/XXXXXXXXXXX" frameborder="0"></iframe>
 *              (always embed/ + an 11-character id)
 *      table:  <table><tr><th>..</th></tr><tr><td>..</td></tr></table>
 *      code:   <pre><code class="java">...</code></pre>
 *
 * 6. Comment thread (inside div.comments-section; read by getPostCommentList(html, offset, doom))
 *    <div class="comments-section" id="comments">
 *      <h2 class="comments-section__head">Комментарии
 *        <span class="comments-section__head-counter" id="comments_count">7</span></h2>
 *      <ul class="content-list content-list_comments" id="comments-list">
 *        One flat list in thread order (a reply follows its parent and the parent's earlier replies):
 *        <li class="content-list__item content-list__item_comment" id="comment_CID" data-id="CID" data-parent_id="PID">
 *                                   -> PostCommentItem.id (data-id), .parent (data-parent_id, "0" = top level)
 *                                      .padding: the parser's choice from the parent chain (top level 0; child = parent
 *                                      padding + a step); doom keeps id->padding across pages of 20
 *          <div class="comment">    (classes: "comment_new" -> new_comment = true; "comment_banned" -> baned = true)
 *            <div class="comment__head">     (absent in banned comments)
 *              <a class="user-info user-info_inline comment__user-info" href="https://habrahabr.ru/users/LOGIN/">  -> userUrl
 *                <img class="user-info__image-pic" src="AVATAR">                      -> avatar
 *                <span class="user-info__nickname user-info__nickname_comment">LOGIN</span></a>   -> userName
 *              <time class="comment__date-time">15 июня 2017 в 10:00</time>           -> date
 *              <a class="icon_comment-anchor" href="https://habrahabr.ru/post/ID/#comment_CID">#</a>  -> url
 *              <button class="btn icon_comment-bookmark" data-action="add" data-id="CID"></button>
 *                                        -> value ("add"/"remove"; "remove" = in the viewer's favourite comments)
 *              <div class="voting-wjt voting-wjt_comments"><span class="voting-wjt__counter">+3</span></div>  -> score
 *            </div>
 *            <div class="comment__message">COMMENT HTML (same block kinds as BODY)</div>
 *                        -> message = upp PageParser over this div; message_body = its html() if wanted
 *                           (banned: <div class="comment__message comment__message_banned">НЛО прилетело и
 *                            опубликовало эту надпись здесь</div>, no head, no score)
 *          </div></li> ...
 *      </ul>
 *      <form class="comments-section__subscribe">   (only when logged in; absent -> both false)
 *        <input type="checkbox" class="checkbox" name="subscribe_comments" id="subscribe_comments" checked>
 *                                         -> PostComment.check_mail (checked attribute present)
 *        <input type="checkbox" class="checkbox" name="comments_tracking" id="comments_tracking" checked>
 *                                         -> PostComment.check_tracker
 *      </form>
 *    </div>
 *
 * 7. Comment list (getCommentList): B/users/LOGIN/comments/, B/users/LOGIN/favorites/comments/,
 *    search target_type=comments
 *    <ul class="content-list content-list_comments">
 *     <li class="content-list__item content-list__item_comment content-list__item_comment-plain" id="comment_CID">
 *      <div class="comment" data-id="CID">                                             -> Comment.id
 *        <div class="comment__post">
 *          <a class="comment__post-link" href="https://habrahabr.ru/post/ID/">POST TITLE</a>   -> Comment.title
 *          <span class="comment__post-comments-count">7</span></div>                  -> Comment.count
 *        <div class="comment__head"> exactly as in 6:
 *          a.comment__user-info > img (-> avatar) + span.user-info__nickname (-> name),
 *          time.comment__date-time (-> date), a.icon_comment-anchor (-> url, absolute),
 *          button.icon_comment-bookmark data-action (-> action), span.voting-wjt__counter (-> voting) </div>
 *        <div class="comment__message">HTML</div>  -> Comment.message = html() (inner), Comment.contents = upp PageParser over it
 *      </div></li> ...</ul>
 *
 * 8. Hub list (getHubList): B/hubs/, B/hubs/RUBRIC/, B/flows/FLOW/hubs, search target_type=hubs
 *    (hub search also returns companies whose name matches: same markup, url B/company/ALIAS/, data-id = company id)
 *    <ul class="content-list content-list_hubs">
 *     <li class="content-list__item content-list__item_hubs" id="hub_HID" data-id="HID">   -> Hub.id (data-id)
 *      <div class="media-obj media-obj_hub">
 *       <a class="media-obj__image" href="https://habrahabr.ru/hub/ALIAS/"><img class="media-obj__image-pic" src="ICON"></a>
 *       <div class="media-obj__body">
 *        <a class="list-snippet__title-link" href="https://habrahabr.ru/hub/ALIAS/">TITLE</a>  -> Hub.title, Hub.url (absolute)
 *        <span class="list-snippet__profiled">Профильный</span>       (only profiled hubs)   -> Hub.profiled = present
 *        <div class="list-snippet__desc">DESCRIPTION</div>                                   -> Hub.deck
 *        <div class="list-snippet__tags">java, jvm, ...</div>                                 -> Hub.tags (text)
 *        <div class="stats">
 *          <span class="stats__counter stats__counter_members">123 подписчика</span>        -> Hub.users (text)
 *          <span class="stats__counter stats__counter_posts">12 публикаций</span></div>     -> Hub.postCounts (not shown)
 *       </div>
 *       <div class="rating-info"><span class="rating-info__stat">123,4</span></div>         -> Hub.habraIndex
 *       <button class="btn btn_subscribe" data-action="follow" data-id="HID">Подписаться</button>
 *                              -> Hub.value ("follow"; "unfollow" when the viewer is subscribed)
 *      </div></li> ...</ul>
 *
 * 9. Company list (getCompanyList): B/companies/, B/companies/category/CAT/, both + "new/" (newest first)
 *    <ul class="content-list content-list_companies">
 *     <li class="content-list__item content-list__item_companies" id="company_COID" data-id="COID">  -> Company.id
 *      <div class="media-obj media-obj_company">
 *       <a class="media-obj__image" href="/company/ALIAS/"><img class="media-obj__image-pic" src="ICON"></a>  -> Company.icone (img src)
 *       <div class="media-obj__body">
 *        <a class="list-snippet__title-link" href="/company/ALIAS/">NAME</a>   -> Company.name, Company.url (RELATIVE)
 *        <div class="list-snippet__desc">DESCRIPTION</div>                     -> Company.deck
 *        <a class="list-snippet__last-post" href="https://habrahabr.ru/company/ALIAS/blog/ID/">LAST POST TITLE</a>
 *                                                                              -> Company.post (text; absent with no posts)
 *        <div class="stats">
 *          <span class="stats__counter stats__counter_fans">12 подписчиков</span>   -> Company.fans (text)
 *          <span class="stats__counter stats__counter_posts">3 публикации</span></div>  -> Company.posts (text)
 *       </div>
 *       <div class="rating-info"><span class="rating-info__stat">55,1</span></div>  -> Company.index
 *       <button class="btn btn_subscribe" data-action="follow" data-id="COID">Подписаться</button>  -> Company.value
 *      </div></li> ...</ul>
 *
 * 10. User list (getUserList): B/users/, B/hub/ALIAS/authors/, B/flows/FLOW/authors, B/company/ALIAS/fans/,
 *     B/users/LOGIN/subscription/followers/, search target_type=users
 *    <ul class="content-list content-list_users">
 *     <li class="content-list__item content-list__item_users" id="user_UID" data-id="UID">   -> User.id
 *      <div class="media-obj media-obj_user">
 *       <a class="media-obj__image" href="https://habrahabr.ru/users/LOGIN/"><img class="media-obj__image-pic" src="AVATAR"></a>  -> User.avatar
 *       <div class="media-obj__body">
 *        <a class="list-snippet__fullname" href="https://habrahabr.ru/users/LOGIN/">FULL NAME</a>  -> User.name (text), User.url (href)
 *        <a class="list-snippet__nickname" href="https://habrahabr.ru/users/LOGIN/">LOGIN</a>      -> User.last_post (the nick;
 *                                                                                   it is POSTed as "login" to follow)
 *        <div class="list-snippet__lifetime">на сайте с 1 января 2015</div>    -> User.lifetime
 *       </div>
 *       <div class="user-rating">
 *         <span class="user-rating__value user-rating__value_karma">42,0</span>   -> User.karma
 *         <span class="user-rating__value user-rating__value_rating">12,5</span></div>  -> User.rating
 *       <button class="btn btn_subscribe" data-action="follow" data-login="LOGIN">Подписаться</button>  -> User.value
 *      </div></li> ...</ul>
 *     (User.name falls back to LOGIN when the user has no full name: the link is always there.)
 *
 * 11. Profile (getUserProfile): user B/users/LOGIN/ ; company B/company/ALIAS/profile/
 *    <div class="page-header page-header_full" id="user_UID" data-id="UID">          -> Profile.id (data-id; karma vote ti)
 *       (company: <div class="page-header page-header_full page-header_company" id="company_COID" data-id="COID"
 *                  data-company_id="COID">                                             -> Profile.company_id, only there)
 *      <div class="media-obj media-obj_user-page">
 *       <a class="media-obj__image" href="PAGE URL"><img class="user-info__image-pic user-info__image-pic_big" src="AVATAR"></a>  -> Profile.avatar
 *       <div class="media-obj__body">
 *        <div class="user-info__stats">
 *          <div class="stacked-counter stacked-counter_karma">           (users only)
 *            <div class="stacked-counter__value">42,0</div><div class="stacked-counter__label">Карма</div></div>  -> Profile.karma
 *          <div class="stacked-counter stacked-counter_rating"><div class="stacked-counter__value">12,5</div>...</div>  -> Profile.rating
 *          <div class="stacked-counter stacked-counter_subscribers"><div class="stacked-counter__value">3</div>...</div>  -> Profile.subscribers
 *        </div>
 *        <h1 class="user-info__links">
 *          <a class="user-info__fullname" href="PAGE URL">FULL NAME</a>   (absent if no full name) -> Profile.name
 *          <a class="user-info__nickname user-info__nickname_doggy" href="PAGE URL">@LOGIN</a>  (users only)
 *                                                         -> Profile.login ("@LOGIN"), Profile.user_login ("LOGIN")
 *        </h1>
 *        <div class="user-info__specialization">Java developer</div>   (absent if none)  -> Profile.specialization
 *        <div class="user-info__status">read-only</div>               (absent if none)  -> Profile.user_status
 *        <button class="btn btn_subscribe" data-action="follow">Подписаться</button>   (only when logged in and
 *                     not one's own profile)  -> Profile.value ("follow"/"unfollow")
 *       </div></div>
 *      <div class="tabs-menu">
 *        <a class="tabs-menu__item" href="PAGE URL">Профиль</a>
 *        <a class="tabs-menu__item" href="PAGE URL topics/">Публикации 3</a> ...</div>   -> Profile.tab_menu (text)
 *    </div>
 *    <div class="user-profile">                           -> Profile.content = outerHtml (fed to getProfileList)
 *      <div class="profile-section profile-section_about">     -> ProfileItem{title = h2 text, content = div html}
 *        <h2 class="profile-section__title">О себе</h2><div class="profile-section__about-text">HTML</div></div>
 *      <div class="profile-section profile-section_badges">    (users with badges) -> UserBricks
 *        <h2 class="profile-section__title">Значки</h2>
 *        <ul class="profile-section__user-badges">
 *          <li class="profile-section__user-badge" title="DESCRIPTION">TITLE</li> ...</ul></div>
 *                                                        -> Brick.title (text), Brick.deckription (title attribute)
 *      <div class="profile-section profile-section_hubs">      (users in hubs) -> UserHubs
 *        <h2 class="profile-section__title">Состоит в хабах</h2>
 *        <ul class="profile-section__user-hubs">
 *          <li class="profile-section__user-hub"><a class="profile-section__user-hub-link" href="/hub/ALIAS/">TITLE</a></li> ...</ul></div>
 *                                                        -> UserHub.title, UserHub.url (RELATIVE)
 *    </div>
 *    <ul class="defination-list">                         -> Profile.definations = outerHtml (fed to getDefinations)
 *      <li class="defination-list__item">
 *        <span class="defination-list__label">Откуда</span>                      -> Defination.label
 *        <span class="defination-list__value">                                   -> Defination.value (text)
 *          <a class="defination-list__link" href="URL">Россия</a>, ...</span></li>   -> DefinationLink{title, url}
 *      <li class="defination-list__item"><span class="defination-list__label">Зарегистрирован</span>
 *        <span class="defination-list__value">1 января 2015</span></li> ...</ul>
 *
 * 12. Tracker (getTrackerList): B/tracker/ (every tracked post), B/tracker/my/ (the viewer's own posts only)
 *    Logged out: the frame with an empty list.
 *    <ul class="content-list content-list_tracker">
 *     <li class="content-list__item tracker-item" data-id="ID">   (class "tracker-item_new" when new comments)
 *       <input type="checkbox" class="tracker-item__checkbox" name="tracked_posts[ID]">  -> Tracker.checkbox (the NAME)
 *       <a class="tracker-item__title" href="https://habrahabr.ru/post/ID/">TITLE</a>  -> Tracker.title, Tracker.url
 *       <a class="tracker-item__author" href="https://habrahabr.ru/users/LOGIN/">LOGIN</a>  -> Tracker.author, .author_url
 *       <span class="tracker-item__comments-count">7</span>                        -> Tracker.comment_count
 *       <span class="tracker-item__comments-new">+2</span>  (only when > 0)        -> Tracker.comment_count_new
 *     </li> ...</ul>
 *
 * 13. Tracker subscribers (getTrackerSubscribeList): B/tracker/subscribers/
 *    <ul class="content-list content-list_tracker-events">
 *     <li class="content-list__item tracker-event">     (class "tracker-event_new" while unread)
 *       <span class="tracker-event__date">15 июня 2017 в 10:00</span>               -> Tracker.date
 *       <div class="tracker-event__text"><a class="tracker-event__user" href="https://habrahabr.ru/users/LOGIN/">LOGIN</a>
 *          подписался на ваши публикации</div>            -> Tracker.type = html() (inner) of the div;
 *                                                            Tracker.author / author_url = a.tracker-event__user
 *     </li> ...</ul>
 *    Opening this page marks the events read.
 *
 * 14. Search: B/search/?q=Q&target_type=posts|hubs|users|comments&order_by=relevance|date
 *    Same list markup as 3, 8, 10, 7. target_type missing = posts. Q "[tag]" matches a post tag exactly;
 *    otherwise Q matches case-insensitively inside titles/bodies (posts), titles/descriptions (hubs, companies),
 *    login/full name (users), comment text (comments).
 *
 * 15. Edit form (getPostForm): B/topic/edit/ID/ (only the author; others get the frame without a form)
 *    <div class="topic_add">
 *     <form class="form form_topic-add" id="topic_form" action="/json/topic/save/" method="post">   -> PostForm.form = outerHtml
 *       <input type="hidden" name="id" value="ID">
 *       <input type="text" class="form__input" name="title" value="TITLE">
 *       <select name="hubs[]" multiple> <option value="HID" selected>TITLE</option> ... </select>
 *       <textarea class="form__textarea" name="text">BODY HTML (escaped)</textarea>
 *       <input type="text" class="form__input" name="tags_string" value="tag1, tag2">
 *       <button class="btn btn_blue" type="submit">Сохранить</button>
 *     </form></div>
 *
 * 16. URL shapes served as post lists (X = "" (site root), /flows/F/ (habrahabr), /posts/R/ (geektimes),
 *     /hub/ALIAS/), newest first unless said:
 *     X/ and X/all/ (all published), X/all/top10|top25|top50|top100/ (score >= N), X/interesting/ (score >= 10),
 *     X/top/ and X/best/ (by score, published within a day of the data file's "now"; + weekly/, monthly/, daily/
 *     for a week / a month / a day, alltime/ for all), /feed/ (+ all/, top/, interesting/: posts of the hubs,
 *     users and companies the viewer follows; logged out: empty), /sandbox/ (sandbox posts), /sandbox/invited/
 *     (sandbox posts whose author was invited), /users/LOGIN/topics/ (published posts of the user),
 *     /users/LOGIN/topics/drafts/ (drafts; only the owner sees them), /users/LOGIN/favorites/ (the user's
 *     favourite posts), /company/ALIAS/ and /company/ALIAS/blog/ (company posts).
 *
 * ==================================================================================================
 * NON-HTML ENDPOINTS (network.md 1.2 to 1.6)
 *  /json/...   POST form, answers a JSON object (application/json), see handleJson below. Without a valid
 *              session: {"messages":"error","system_errors":["Необходимо авторизоваться"]}.
 *  Login:      GET B/auth/login/ -> 302 Location https://id.tmtm.ru/login/?state=S&consumer=C&lang=ru
 *              (S a fresh token, C = habrahabr|geektimes|megamozg)
 *              id.tmtm.ru /ajax/validate/email/ (OPTIONS, GET or POST; name=email, value=E)
 *                 -> {"messages":"ok"} or {"messages":"error","errors":{"email":"..."}}
 *              id.tmtm.ru /ajax/login/ (OPTIONS, GET or POST; state, email, password, consumer)
 *                 -> text "window.location.href = 'https://habrahabr.ru:8443/auth/callback/?code=K&state=S';" or
 *                    "{'errors':{'password':'Неверный e-mail или пароль'}}" (no "http" in it)
 *              GET https://HOST:8443/auth/callback/?code=K&state=S -> 302 Location B/ with Set-Cookie PHPSESSID then
 *                 hsec_id. Port 8443 (system property standin.callbackPort) serves the same site through a hand-written
 *                 writer, because the JDK server sends the header name as "Set-cookie" and the app looks for "Cookie".
 *              GET B/auth/logout/ -> 302 to B/, session dropped.
 *  tmfeed.ru   /api/v1/habrahabr-geektimes_{top_daily,top_weekly,top_monthly,top_alltime,all_alltime}.json:
 *              a JSON array of {url, title, site, score, time_published "yyyy-MM-dd'T'HH:mm:ssZ" (e.g.
 *              2017-06-15T10:00:00+0300), comments_count, reading_count, favorites_count}.
 *  images      any path on the image hosts (and any path ending .png/.jpg/.gif on the sites) -> the PNG.
 *  reset       POST (or GET) http://127.0.0.1/standin/reset -> state reloaded from the data file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.Model.dbl;
import static standin.Model.find;
import static standin.Model.has;
import static standin.Model.list;
import static standin.Model.maps;
import static standin.Model.num;
import static standin.Model.str;

/**
 * API: {@link #start()} (idempotent, from any test class and any class loader: the server runs once per JVM,
 * in the class loaded by the system class loader), {@link #reset()} / {@link #reset(String)} (state back to the
 * data file, or to another data file), {@link #main} (the README's start: runs until killed).
 * Files: stubs/site (or the system property standin.dir): data.json (or standin.data), standin.p12 (key store
 * and trust store, password "standin"), hosts (for -Djdk.net.hosts.file), image.png.
 */
public class StandInSite {

    private static final String[] IMAGE_HOSTS = {"habrastorage.org", "hsto.org", "img.youtube.com"};
    private static final Pattern PAGE = Pattern.compile("^(.*/)page(\\d+)/$");
    private static final Pattern TM = Pattern.compile("^/api/v1/habrahabr-geektimes_(top_daily|top_weekly|top_monthly|top_alltime|all_alltime)\\.json$");
    private static final int CALLBACK_PORT = Integer.getInteger("standin.callbackPort", 8443);
    private static final Pattern TRACKED = Pattern.compile("^tracked_posts\\[(\\d+)]$");

    private static Model model;
    private static String dataFile;
    private static HttpServer https;
    private static HttpServer http;
    private static byte[] png;

    /** One request, as the pages see it. */
    static final class Req {
        String host;
        Map<String, Object> site;
        String base;
        String path;
        String listPath;
        int page = 1;
        String rawQuery;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, Object> viewer;
        String next;
        String prev;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in site on 127.0.0.1:443 (https) and :80 (http), data " + dataFile);
    }

    public static void start() {
        if (!delegated("start", new Class<?>[0])) startHere();
    }

    public static void reset() {
        reset(null);
    }

    /** Reloads the state from the given data file (null: the default one). */
    public static void reset(String file) {
        if (!delegated("reset", new Class<?>[]{String.class}, file)) resetHere(file);
    }

    /** Runs the method in the copy of this class that the system class loader holds (Robolectric loads its own). */
    private static boolean delegated(String method, Class<?>[] types, Object... args) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInSite.class.getClassLoader() == sys) return false;
        try {
            Class.forName(StandInSite.class.getName(), true, sys).getMethod(method, types).invoke(null, args);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dir() {
        String trust = System.getProperty("javax.net.ssl.trustStore", "");
        String def = trust.endsWith("standin.p12") ? new File(trust).getParent() : "stubs/site";
        return System.getProperty("standin.dir", def);
    }

    private static synchronized void startHere() {
        if (https != null || Boolean.getBoolean("standin.elsewhere")) return;
        try {
            resetHere(null);
            png = Files.readAllBytes(Paths.get(dir(), "image.png"));
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir(), "standin.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer p = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
            for (HttpServer x : new HttpServer[]{s, p}) {
                x.createContext("/", StandInSite::handle);
                x.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in site");
                    t.setDaemon(true);
                    return t;
                }));
                x.start();
            }
            rawServer(ssl);
            https = s;
            http = p;
        } catch (BindException e) {
            // another process (e.g. the README's start) already serves the ports: use it
            System.setProperty("standin.elsewhere", "true");
            System.err.println("stand-in site: ports 443/80 are taken, using the server that holds them");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in site did not start", e);
        }
    }

    private static void resetHere(String file) {
        if (Boolean.getBoolean("standin.elsewhere")) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/standin/reset").openConnection();
                c.getInputStream().close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        synchronized (StandInSite.class) {
            dataFile = file != null ? file : System.getProperty("standin.data", new File(dir(), "data.json").getPath());
            try {
                model = new Model(dataFile);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in site: cannot read " + dataFile, e);
            }
        }
    }

    // ---- HTTP

    private static final class Answer {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Answer text(int status, String type, String text) {
            this.status = status;
            this.type = type;
            this.body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        Answer redirect(String location) {
            status = 302;
            headers.add(new String[]{"Location", location});
            body = new byte[0];
            return this;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (StandInSite.class) {
                a = answer(request(ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI(), new String(in, StandardCharsets.UTF_8)),
                        cookies(ex.getRequestHeaders().getFirst("Cookie")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            a = new Answer().text(500, "text/plain; charset=utf-8", "stand-in site: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        for (String[] h : a.headers) ex.getResponseHeaders().add(h[0], h[1]);
        boolean empty = a.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(a.status, empty ? -1 : a.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(a.body);
            }
        }
        ex.close();
    }

    /**
     * The sign-in callback port: the same pages, written by hand so that the header names go out as given.
     * The JDK server sends "Set-cookie", and the app looks for header names containing "Cookie".
     */
    private static void rawServer(SSLContext ssl) throws IOException {
        ServerSocket ss = ssl.getServerSocketFactory().createServerSocket(CALLBACK_PORT, 16, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try (Socket s = ss.accept()) {
                    raw(s);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "stand-in sign-in callback");
        t.setDaemon(true);
        t.start();
    }

    private static void raw(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] line = String.valueOf(in.readLine()).split(" ");
        String host = null, cookie = null;
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase();
            if (name.equals("host")) host = h.substring(h.indexOf(':') + 1).trim();
            if (name.equals("cookie")) cookie = h.substring(h.indexOf(':') + 1).trim();
        }
        Answer a;
        synchronized (StandInSite.class) {
            a = answer(request(host, java.net.URI.create(line.length > 1 ? line[1] : "/"), null), cookies(cookie));
        }
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(a.status).append(a.status == 302 ? " Found" : " OK").append("\r\n");
        b.append("Content-Type: ").append(a.type).append("\r\nContent-Length: ").append(a.body.length).append("\r\nConnection: close\r\n");
        for (String[] h : a.headers) b.append(h[0]).append(": ").append(h[1]).append("\r\n");
        OutputStream out = s.getOutputStream();
        out.write(b.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(a.body);
        out.flush();
    }

    private static Map<String, String> params(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    private static Req request(String host, java.net.URI uri, String body) {
        Req r = new Req();
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        r.path = uri.getPath();
        r.rawQuery = uri.getRawQuery();
        params(r.rawQuery, r.query);
        params(body, r.form);
        return r;
    }

    private static Map<String, String> cookies(String raw) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (raw != null) {
            for (String c : raw.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    private static Answer answer(Req r, Map<String, String> cookies) {
        Answer a = new Answer();
        if (r.path.equals("/standin/reset")) {
            resetHere(null);
            return a.text(200, "text/plain; charset=utf-8", "reset to " + dataFile);
        }
        for (String h : IMAGE_HOSTS) if (r.host.equals(h)) return image(a);
        if (r.host.equals("habracdn.net")) {
            return r.path.endsWith(".css") ? a.text(200, "text/css", "") : r.path.endsWith(".js")
                    ? a.text(200, "application/javascript", "") : image(a);
        }
        if (r.host.endsWith("youtube.com")) {
            return a.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><div class=\"video\">" + Pages.esc(r.path) + "</div></body></html>");
        }
        if (r.host.equals("id.tmtm.ru")) return id(r, a);
        if (r.host.equals("tmfeed.ru")) return tm(r, a);
        r.site = model.site(r.host);
        if (r.site == null) return a.text(404, "text/plain; charset=utf-8", "stand-in site: unknown host " + r.host);
        r.base = "https://" + str(r.site, "host");
        r.viewer = model.viewer(cookies.get("PHPSESSID"), cookies.get("hsec_id"));
        if (r.path.matches(".*\\.(png|jpe?g|gif)$")) return image(a);
        if (!r.path.endsWith("/")) r.path += "/";
        if (r.path.startsWith("/json/")) return a.text(200, "application/json; charset=utf-8", Json.write(json(r)));
        if (r.path.startsWith("/auth/")) return auth(r, a, cookies);
        Matcher m = PAGE.matcher(r.path);
        if (m.matches()) {
            r.path = m.group(1);
            r.page = Math.max(1, Integer.parseInt(m.group(2)));
        }
        r.listPath = r.path;
        Pages pages = new Pages(model, r);
        String html = pages.page();
        return a.text(pages.status, "text/html; charset=utf-8", html);
    }

    private static Answer image(Answer a) {
        a.type = "image/png";
        a.body = png;
        return a;
    }

    // ---- sign-in: the sites' /auth/ and id.tmtm.ru

    private static Answer auth(Req r, Answer a, Map<String, String> cookies) {
        switch (r.path) {
            case "/auth/login/": {
                String state = model.token("st");
                model.states.put(state, str(r.site, "consumer"));
                return a.redirect("https://id.tmtm.ru/login/?state=" + state + "&consumer=" + str(r.site, "consumer") + "&lang=ru");
            }
            case "/auth/callback/": {
                String[] c = model.codes.remove(r.query.getOrDefault("code", ""));
                if (c == null || !c[1].equals(str(r.site, "host"))) {
                    return a.text(403, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Ошибка входа</p></body></html>");
                }
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("PHPSESSID", model.token("sess"));
                s.put("hsec_id", model.token("hsec"));
                s.put("user", c[0]);
                maps(model.root, "sessions").add(s);
                a.redirect(r.base + "/");
                a.headers.add(new String[]{"Set-Cookie", "PHPSESSID=" + s.get("PHPSESSID") + "; path=/; HttpOnly"});
                a.headers.add(new String[]{"Set-Cookie", "hsec_id=" + s.get("hsec_id") + "; path=/; HttpOnly"});
                return a;
            }
            case "/auth/logout/":
                maps(model.root, "sessions").removeIf(s -> str(s, "PHPSESSID").equals(cookies.get("PHPSESSID")));
                return a.redirect(r.base + "/");
            default:
                return a.text(404, "text/plain; charset=utf-8", "not found");
        }
    }

    private static Map<String, Object> byEmail(String email) {
        return email == null ? null : find(model.users(), "email", email.trim().toLowerCase());
    }

    private static Answer id(Req r, Answer a) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        p.putAll(r.form);
        switch (r.path) {
            case "/ajax/validate/email/": {
                String email = p.getOrDefault("value", "");
                Map<String, Object> res = new LinkedHashMap<>();
                String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Неверный формат e-mail"
                        : byEmail(email) == null ? "Пользователь с таким e-mail не зарегистрирован" : null;
                res.put("messages", error == null ? "ok" : "error");
                if (error != null) {
                    Map<String, Object> errors = new LinkedHashMap<>();
                    errors.put("email", error);
                    res.put("errors", errors);
                }
                return a.text(200, "application/json; charset=utf-8", Json.write(res));
            }
            case "/ajax/login/": {
                String consumer = model.states.get(p.getOrDefault("state", ""));
                Map<String, Object> u = byEmail(p.get("email"));
                if (consumer == null) return a.text(200, "text/javascript; charset=utf-8", "{'errors':{'state':'Сессия входа устарела'}}");
                if (u == null || !str(u, "password").equals(p.get("password"))) {
                    return a.text(200, "text/javascript; charset=utf-8", "{'errors':{'password':'Неверный e-mail или пароль'}}");
                }
                String host = null;
                for (Map<String, Object> s : model.sites()) if (consumer.equals(str(s, "consumer"))) host = str(s, "host");
                String code = model.token("code");
                model.codes.put(code, new String[]{str(u, "login"), host});
                model.states.remove(p.get("state"));
                return a.text(200, "text/javascript; charset=utf-8",
                        "window.location.href = 'https://" + host + ":" + CALLBACK_PORT + "/auth/callback/?code=" + code + "&state=" + p.get("state") + "';");
            }
            case "/login/":
                return a.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><form class=\"login-form\" action=\"/ajax/login/\" method=\"post\">"
                        + "<input type=\"hidden\" name=\"state\" value=\"" + Pages.esc(r.query.get("state")) + "\"><input type=\"hidden\" name=\"consumer\" value=\""
                        + Pages.esc(r.query.get("consumer")) + "\"><input name=\"email\"><input name=\"password\" type=\"password\"><button>Войти</button></form></body></html>");
            default:
                return a.text(404, "text/plain; charset=utf-8", "not found");
        }
    }

    // ---- tmfeed.ru

    private static Answer tm(Req r, Answer a) {
        Matcher m = TM.matcher(r.path);
        if (!m.matches()) return a.text(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
        String kind = m.group(1);
        long days = kind.endsWith("daily") ? 1 : kind.endsWith("weekly") ? 7 : kind.endsWith("monthly") ? 30 : -1;
        Date now = model.now();
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> s : model.sites()) {
            if (!str(s, "host").equals("habrahabr.ru") && !str(s, "host").equals("geektimes.ru")) continue;
            for (Map<String, Object> p : maps(s, "posts")) {
                if (Model.bool(p, "draft") || Model.bool(p, "sandbox")) continue;
                long age = now.getTime() - Model.date(str(p, "published")).getTime();
                if (days < 0 || age <= days * 24L * 3600 * 1000) posts.add(p);
            }
        }
        if (kind.startsWith("top")) posts.sort((x, y) -> Long.compare(num(y, "score"), num(x, "score")));
        else posts.sort((x, y) -> Model.date(str(y, "published")).compareTo(Model.date(str(x, "published"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> s = model.siteOfPost(num(p, "id"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("url", "https://" + str(s, "host") + (p.get("company") != null ? "/company/" + p.get("company") + "/blog/" : "/post/") + p.get("id") + "/");
            o.put("title", p.get("title"));
            o.put("site", str(s, "consumer"));
            o.put("score", p.get("score"));
            o.put("time_published", p.get("published"));
            o.put("comments_count", (long) maps(p, "comments").size());
            o.put("reading_count", p.get("views"));
            o.put("favorites_count", (long) model.favoriteCount(p));
            out.add(o);
        }
        return a.text(200, "application/json; charset=utf-8", Json.write(out));
    }

    // ---- /json/ actions (network.md 1.2, 1.3)

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messages", "error");
        List<Object> l = new ArrayList<>();
        l.add(message);
        m.put("system_errors", l);
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messages", "ok");
        return m;
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean toggle(List<Object> l, Object v, boolean on) {
        boolean had = has(l, v);
        if (on && !had) l.add(v);
        if (!on) Model.remove(l, v);
        return had != on;
    }

    private static Map<String, Object> json(Req r) {
        Map<String, Object> u = r.viewer;
        Map<String, String> f = r.form;
        if (u == null) return error("Необходимо авторизоваться");
        String login = str(u, "login");
        boolean readOnly = String.valueOf(u.get("status")).contains("read-only");
        switch (r.path) {
            case "/json/vote/": {
                String tt = f.getOrDefault("tt", "");
                long ti = id(f.get("ti"));
                Map<String, Object> target = null;
                String author = null;
                if (tt.equals("1")) {
                    target = find(model.users(), "id", ti);
                    author = str(target, "login");
                } else if (tt.equals("2")) {
                    target = model.post(ti);
                    author = str(target, "author");
                } else if (tt.equals("3")) {
                    Map<String, Object>[] c = model.comment(ti);
                    target = c == null ? null : c[0];
                    author = str(target, "author");
                }
                if (target == null) return error("Объект голосования не найден");
                if (readOnly) return error("Голосовать могут только пользователи с полным аккаунтом");
                if (login.equals(author)) return error("Нельзя голосовать за себя");
                String mark = login + " " + tt + " " + ti;
                if (model.votes.contains(mark)) return error("Вы уже голосовали");
                model.votes.add(mark);
                long v = "-1".equals(f.get("v")) ? -1 : 1;
                Map<String, Object> res = ok();
                if (tt.equals("1")) {
                    target.put("karma", dbl(target, "karma") + v);
                    res.put("score", Model.decimal(dbl(target, "karma")));
                } else {
                    target.put("score", num(target, "score") + v);
                    res.put("score", Model.signed(num(target, "score")));
                }
                return res;
            }
            case "/json/favorites/": {
                String tt = f.getOrDefault("tt", "");
                long ti = id(f.get("ti"));
                boolean add = "add".equals(f.get("action"));
                if (tt.equals("2") && model.post(ti) != null) toggle(list(u, "favorites"), ti, add);
                else if (tt.equals("3") && model.comment(ti) != null) toggle(list(u, "favorite_comments"), ti, add);
                else return error("Объект не найден");
                return ok();
            }
            case "/json/comment/": {
                Map<String, Object> p = model.post(id(f.get("ti")));
                if (p == null) return error("Публикация не найдена");
                if (readOnly) return error("Комментировать могут только пользователи с полным аккаунтом");
                String text = f.getOrDefault("text", "").trim();
                if (text.isEmpty()) return error("Текст комментария не может быть пустым");
                long parent = id(f.getOrDefault("parent_id", "0"));
                if (parent != 0 && find(maps(p, "comments"), "id", parent) == null) return error("Комментарий не найден");
                Map<String, Object> c = new LinkedHashMap<>();
                long cid = model.nextCommentId();
                c.put("id", cid);
                c.put("parent", Math.max(parent, 0));
                c.put("author", login);
                c.put("date", Model.iso(new Date()));
                c.put("score", 0L);
                c.put("text", Pages.esc(text).replace("&lt;blockquote&gt;", "<blockquote>").replace("&lt;/blockquote&gt;", "</blockquote>").replace("\n", "<br>"));
                c.put("banned", Boolean.FALSE);
                Map<String, Object> t = model.tracked(u, p.get("id"));
                boolean seenAll = t == null || num(t, "seen") >= maps(p, "comments").size();
                maps(p, "comments").add(c);
                if (t == null) {
                    t = new LinkedHashMap<>();
                    t.put("post", p.get("id"));
                    maps(u, "tracker").add(t);
                }
                if (seenAll) t.put("seen", (long) maps(p, "comments").size());
                Map<String, Object> res = ok();
                res.put("comment_id", cid);
                return res;
            }
            case "/json/subscription/": {
                long ti = id(f.get("target_id"));
                if (model.post(ti) == null) return error("Публикация не найдена");
                toggle(list(u, "mail"), ti, "subscribe".equals(f.get("action")));
                return ok();
            }
            case "/json/tracker/add/":
            case "/json/tracker/remove/": {
                Map<String, Object> p = model.post(id(f.get("target_id")));
                if (p == null) return error("Публикация не найдена");
                maps(u, "tracker").removeIf(t -> String.valueOf(t.get("post")).equals(String.valueOf(p.get("id"))));
                if (r.path.equals("/json/tracker/add/")) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("post", p.get("id"));
                    t.put("seen", (long) maps(p, "comments").size());
                    maps(u, "tracker").add(t);
                }
                return ok();
            }
            case "/json/tracker/feed/mark_as_read/":
            case "/json/tracker/feed/remove/":
                for (String k : f.keySet()) {
                    Matcher m = TRACKED.matcher(k);
                    if (!m.matches()) continue;
                    Map<String, Object> t = model.tracked(u, Long.parseLong(m.group(1)));
                    if (t == null) continue;
                    if (r.path.endsWith("remove/")) maps(u, "tracker").remove(t);
                    else t.put("seen", (long) maps(model.post(num(t, "post")), "comments").size());
                }
                return ok();
            case "/json/users/follow/":
            case "/json/users/unfollow/": {
                String whom = f.getOrDefault("login", "").replaceFirst("^@", "");
                if (model.user(whom) == null) return error("Пользователь не найден");
                if (whom.equals(login)) return error("Нельзя подписаться на себя");
                List<Map<String, Object>> follows = maps(model.root, "follows");
                follows.removeIf(x -> str(x, "who").equals(login) && str(x, "whom").equals(whom));
                if (r.path.equals("/json/users/follow/")) {
                    Map<String, Object> x = new LinkedHashMap<>();
                    x.put("who", login);
                    x.put("whom", whom);
                    x.put("date", Model.iso(new Date()));
                    x.put("read", Boolean.FALSE);
                    follows.add(x);
                }
                return ok();
            }
            case "/json/corporation/follow/":
            case "/json/corporation/unfollow/": {
                long cid = id(f.get("company_id"));
                if (model.company(cid) == null) return error("Компания не найдена");
                toggle(list(u, "companies"), cid, r.path.endsWith("/follow/"));
                Map<String, Object> res = ok();
                res.put("fans_count_str", Model.plural(model.usersWith("companies", cid).size(), "подписчик", "подписчика", "подписчиков"));
                return res;
            }
            case "/json/hubs/subscribe/":
            case "/json/hubs/unsubscribe/": {
                long hid = id(f.get("hub_id"));
                Map<String, Object> h = model.hub(hid);
                if (h == null) return error("Хаб не найден");
                boolean on = r.path.endsWith("/subscribe/");
                toggle(list(u, "hubs"), hid, on);
                Map<String, Object> res = ok();
                res.put("message", (on ? "Вы подписались на хаб «" : "Вы отписались от хаба «") + str(h, "title") + "»");
                res.put("members_count_str", Model.plural(model.usersWith("hubs", hid).size(), "подписчик", "подписчика", "подписчиков"));
                return res;
            }
            case "/json/users/save_note/":
                return ok();
            default:
                return error("Неизвестный запрос");
        }
    }
}
