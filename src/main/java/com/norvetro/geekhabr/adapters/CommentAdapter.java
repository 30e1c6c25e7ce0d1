/*
 * Binds a list of Comment objects into comment cards below the inherited header row. Each comment
 * body is rendered through a UniversalPageView, using colors and sizes read from preferences at
 * construction. Links tapped inside a comment go to the app's own screens by URL path, images go
 * to the image viewer, and anything else goes to an external app chooser. Each card has a favorite
 * toggle that posts the change to the site. On success it flips the comment's action, saves it
 * through CommentHelper and rebinds that row. changeData and addData replace or extend the backing
 * list and refresh the whole view.
 */
package com.norvetro.geekhabr.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.geekhabr.norvetro.geekhabrcore.database.CommentHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.activity.ImageShowActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.TagsActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.norvetro.geekhabr.view.ItemImageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.LinkUtils;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter implements ParserInterfaces.OnImageClickListener,
        ParserInterfaces.OnVideoClickListener {


    /**
     * displayedImages records avatar URIs that have already faded in; it is wrapped in a
     * synchronized list so lookups and adds from loader callbacks are serialized.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private OnClickEvent mOnClickEvent;
    /**
     * Routing order matters: the image check comes first, then /post/, /hub/, /company/, /users/
     * and /search/ are tried in that order. A URL holding both /hub/ and /post/ therefore opens as
     * a post.
     */
    private LinkUtils.OnClickListener onClickListener = new LinkUtils.OnClickListener() {

        @Override
        public void onLinkClicked(String url) {

            // A URL containing ".jpg" or ".png" anywhere opens in ImageShowActivity and returns
            // before the site preference is touched.
            if (url.contains(".jpg") || url.contains(".png")) {
                ImageShowActivity.newInstance(context, url);
                return;
            }

            String siteName = prefs.getSiteNameFromUrl(url);
            // The link's site is stored under "_habra_site" before the target screen starts, for
            // every non-image link, including ones handed to an external app.
            prefs.setInt("_habra_site", prefs.getSiteFromUrl(url));

            if (url.contains("/post/")) {
                PostActivity.newInstance(context, url, "", "Пост", siteName);
            } else if (url.contains("/hub/")) {
                HubShowActivity.newInstance(context, url, siteName, "Хаб");
            } else if (url.contains("/company/")) {
                // Company URLs that also contain /blog/ open in PostActivity; all other company
                // URLs open the company screen.
                if (url.contains("/blog/")) {
                    PostActivity.newInstance(context, url, "", "Пост", siteName);
                } else {
                    CompanyShowActivity.newInstance(context, url, "Компания", siteName);
                }

            } else if (url.contains("/users/")) {
                // Here siteName is passed as the title argument, which UserShowActivity then shows
                // as its subtitle.
                UserShowActivity.newInstance(context, url, siteName, "Пользователи");

            } else if (url.contains("/search/")) {
                TagsActivity.newInstance(context, url, siteName, "Тег", true);

            } else {

                // A URL matching none of the paths is opened outside the app through a chooser.
                startOtherApp(url);
            }
        }

        @Override
        public void onClicked() {

        }
    };


    private ArrayList<Comment> commetnList;

    /**
     * Field initializers run after BaseAdapter's constructor, so prefs is already assigned when
     * getTitleColor is called.
     */
    int textColor = prefs.getTitleColor();
    int lincTextColor;
    int textSize;
    int codeColor;
    int codeBackground;
    boolean imageVisible;

    /**
     * The display settings are read once here, so later preference changes only show in a newly
     * created adapter.
     */
    public CommentAdapter(ActionBarActivity context, String url) {
        super(context, url);

        commetnList = new ArrayList<>();


        lincTextColor = context.getResources().getColor(R.color.primary);
        textSize = prefs.getTextSizeComment();
        codeColor = prefs.getCodeColor();
        codeBackground = prefs.getCodeBackground();
        imageVisible = prefs.getImageCommentLoad();


    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Every comment uses the same layout regardless of viewType.
        View v = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(BaseHolder baseHolder, final int position) {

        // A new ViewHolder is wrapped around the recycled item view on each bind, so the child
        // views are looked up again every time.
        final ViewHolder holder = new ViewHolder(baseHolder.itemView);

        final Comment item = commetnList.get(position);

        holder.cardView.setCardBackgroundColor(cardColor);

        if (item.title != null) {
            holder.itemTitle.setText(item.title);
            holder.itemTitle.setTypeface(faceMedium);
        }

        if (item.count != null) {
            holder.itemCount.setTypeface(faceRegular);
            holder.itemCount.setText(item.count);
        }

        if (item.name != null) {
            holder.itemUserLayout.setVisibility(View.VISIBLE);
            holder.itemName.setTypeface(faceMedium);
            holder.itemName.setText(item.name);

        } else {
            // Without an author name, the whole user row is hidden.
            holder.itemUserLayout.setVisibility(View.GONE);
        }

        if (item.date != null) {
            holder.itemDate.setTypeface(faceMedium);
            holder.itemDate.setText(item.date);
        }

        // All styling and listeners are set on the page view before the content list is handed to
        // it.
        if (item.contents != null) {
            holder.postPageView.setVisibility(View.VISIBLE);
            holder.postPageView.setImageVisible(imageVisible);
            holder.postPageView.setTextColor(textColor);
            holder.postPageView.setLinkTextColor(lincTextColor);
            holder.postPageView.setTextSice(textSize);
            holder.postPageView.setCodeColor(codeColor);
            holder.postPageView.setPrimaryColor(prefs.getPrimaryColor());
            holder.postPageView.setCodeBackground(codeBackground);
            holder.postPageView.setImageClickListener(this);
            holder.postPageView.setVideoClickListener(this);
            holder.postPageView.setOnClickListener(onClickListener);
            holder.postPageView.setPageItemList(item.contents);
        } else {
            holder.postPageView.setVisibility(View.GONE);

        }

        // The vote label is hidden first and shown again only when the comment carries a vote
        // value, so a recycled card never keeps an earlier vote.
        holder.itemVote.setVisibility(View.GONE);

        if (item.voting != null) {
            holder.itemVote.setTypeface(faceRegular);
            holder.itemVote.setVisibility(View.VISIBLE);
            holder.itemVote.setText(item.voting);
        }


        // The icon is reset first. Action "add" shows the empty icon and any other action shows
        // the filled one, each in a light or dark variant chosen by the theme.
        holder.itemFavoriteView.setImageResource(R.drawable.favorite_empty);

        if (item.action != null) {
            if (item.action.equals("add")) {
                holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite_empty : R.drawable.favorite_empty_dark);
            } else {
                holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite : R.drawable.favorite_dark);
            }
        }

        holder.itemFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked against the comment's own URL, so the check is made per site. A
                // missing action or id means no request can be built, and the user is asked to
                // refresh instead.
                if (!isLogined(item.url)) {

                    Utils.showLoginBar(context, "Только зарегистрированные пользователи могут добавлять посты в избранное", item.url);

                } else if ((item.action == null | item.id == null)) {

                    Utils.showToastBar(context, "Данные устарели\nПожалуйста, обновите страницу");

                } else {


                    // The request fields are added to the task's data before the base
                    // doInBackground runs against "/json/favorites/"; item.action is sent as it
                    // is.
                    new BasePostTask(context) {
                        @Override
                        protected JSONObject doInBackground(final String... params) {

                            data.put("tt", "3");
                            data.put("ti", item.id);
                            data.put("action", item.action);

                            return super.doInBackground(params);
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            super.onPostExecute(result);

                            try {
                                if (result != null) {
                                    // Only a "messages" value of "ok" counts as success. A null
                                    // result or a JSON error shows the error bar.
                                    if (result.getString("messages").equals("ok")) {

                                        // After success the action is flipped, for example "add"
                                        // becomes "remove", so the next tap sends the opposite
                                        // request and the icon switches on rebind.
                                        if (item.action.equals("add")) {
                                            item.action = "remove";
                                        } else {
                                            item.action = "add";
                                        }
                                        // The flipped comment is saved through CommentHelper and
                                        // put back at its list index, so the stored copy and the
                                        // list agree.
                                        new CommentHelper(new DbHelper(context).getDataBase()).updateItem(item);
                                        commetnList.set(position, item);

                                        // Adapter positions are shifted by the header row
                                        notifyItemChanged(position + 1);
                                    } else {
                                        Utils.showToastBar(context, "Ошибка добавления в избранное");

                                    }
                                } else {
                                    Utils.showToastBar(context, "Ошибка добавления в избранное");
                                }
                            } catch (JSONException e) {
                                Utils.showToastBar(context, "Ошибка добавления в избранное");
                            }

                        }
                    }.execute("/json/favorites/");

                }
            }
        });

        imageLoader.displayImage(item.avatar, holder.itemAvatar.getImage(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            holder.itemAvatar.getEmpty().setVisibility(View.GONE);
                            // The 500 ms fade-in runs only the first time a URI finishes loading
                            // in this adapter; later binds of the same avatar appear without
                            // animation.
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }
                });

        // The row click listener is attached only if a callback was set before this bind; a
        // callback set later reaches only rows bound afterwards.
        if (mOnClickEvent != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickEvent.onClick(item);
                }
            });
        }

    }

    /**
     * Shows a chooser for the URL; if no app can handle it, a long toast is shown instead of the
     * exception propagating.
     */
    private void startOtherApp(String url) {

        try {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(Intent.createChooser(i, "Выберите приложение"));
        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, "У вас нет подходящих приложений", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onImageClick(View v, String image) {
        ImageShowActivity.newInstance(context, image);
    }

    @Override
    public void onVideoClick(View v, String url, String id) {

        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    @Override
    public int getBasicItemCount() {
        return commetnList.size();
    }

    public void changeData(ArrayList<Comment> list) {

        // The passed list becomes the backing list itself, so the caller and this adapter share
        // it, including favorite updates made here.
        commetnList = list;
        notifyDataSetChanged();
    }

    /**
     * Items are appended in order, and the whole view is refreshed, header and footer included.
     */
    public void addData(ArrayList<Comment> list) {

        for (Comment item : list) {
            commetnList.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<Comment> getList() {
        return commetnList;
    }

    @Override
    public int baseCount() {
        // Always 0 for comments.
        return 0;
    }

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    /**
     * Callback for a tap on a whole comment card, receiving the bound Comment.
     */
    public interface OnClickEvent {
        void onClick(Comment data);
    }

    public class ViewHolder extends BaseHolder {

        private final UniversalPageView postPageView;
        private final ImageView itemFavoriteView;
        private final LinearLayout itemUserLayout;
        private final LinearLayout itemFavoriteLayout;
        private final TextView itemTitle;
        private final TextView itemCount;
        private final TextView itemName;
        private final TextView itemDate;
        private final TextView itemVote;
        private final ItemImageView itemAvatar;

        public ViewHolder(View view) {
            super(view);
            postPageView = (UniversalPageView) view.findViewById(R.id.postInflateLinearLayout);
            itemTitle = (TextView) view.findViewById(R.id.commentTitleView);
            itemCount = (TextView) view.findViewById(R.id.commentCountView);
            itemName = (TextView) view.findViewById(R.id.commentUserNameView);
            itemDate = (TextView) view.findViewById(R.id.commentDateView);
            itemVote = (TextView) view.findViewById(R.id.commentVoteView);
            itemAvatar = (ItemImageView) view.findViewById(R.id.commentUserAvatarView);
            itemFavoriteView = (ImageView) view.findViewById(R.id.commentFavoriteImageView);
            itemUserLayout = (LinearLayout) view.findViewById(R.id.user_itemLinearLayout);
            itemFavoriteLayout = (LinearLayout) view.findViewById(R.id.commentFavoriteLayout);
        }
    }
}
