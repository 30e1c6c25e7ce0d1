/*
 * Lists posts saved in the local database and reads them in chunks, starting each chunk at the
 * adapter's current item count. There is no network access and pull-to-refresh is switched off.
 * Each chunk is appended, and more are pulled in by the scroll listener until the adapter holds
 * page_count items. A left swipe deletes a post from both the database and the adapter, and a
 * Snackbar action puts it back in both.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.SavePost;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.classes.PostItemViewHolder;
import com.norvetro.geekhabr.classes.RecyclerItemTouchHelper;

public class SavePostListFragment extends BasePostListFragment {
    /**
     * Latest database read, cancelled in onDestroy.
     */
    private MyJsonTack task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swipe-to-refresh is disabled, so the list only grows through scrolling or the footer.
        srl.setEnabled(false);
        recyclerView.setOnScrollListener(onScroll);

        // No drag directions and only left swipes are handled.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                if (viewHolder instanceof PostItemViewHolder) {
                    // getList() indexes sit one below adapter positions, e.g. adapter position 3
                    // is list item 2.
                    final int p = viewHolder.getAdapterPosition() - 1;
                    Log.e("tr", "delete position: " + p);

                    // The same helper is captured by the undo action, so the restore writes to the
                    // same database.
                    final PostHelper postHelper = new PostHelper(new DbHelper(activity).getDataBase());

                    // Any failure, such as an index of -1, is only printed and leaves both the
                    // database and the list unchanged.
                    try {
                        final Post deletedItem = adapter.getList().get(p);
                        // The row leaves the database before the item leaves the adapter.
                        postHelper.deleteItem(deletedItem);


                        adapter.removeItem(p);
                        checkAdapterIsEmpty(adapter, "Ничего не найдено");

                        Snackbar snackbar = Snackbar.make(recyclerView, "Пост удален!", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Вернуть", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Undo puts the item back at its old index p and inserts it into
                                // the database again.
                                adapter.restoreItem(deletedItem, p);
                                postHelper.insertPost(deletedItem);
                                checkAdapterIsEmpty(adapter, "Ничего не найдено");
                            }
                        });
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.show();

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                }
            }
        });
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        // The first chunk starts at the adapter's current count, which is 0 for a new adapter.
        getPage(true);
    }

    public static SavePostListFragment newInstance(String url, String base_url, String title, String subTitle) {
        SavePostListFragment instance = new SavePostListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putString("_base_url", base_url);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Total from the last SavePost read; it stays 0 until a read completes, so the scroll listener
     * cannot auto-load before that.
     */
    private int page_count = 0;

    @Override
    public void onFooterClick() {
        Log.e("tr", "footer");
        // The footer always reads the next chunk; getPage ignores its argument.
        getPage(false);
        adapter.setProgress(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Because getPage ignores the flag, this reads from the current item count onward instead
        // of reloading from zero.
        getPage(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) task.cancel(true);
    }

    @Override
    public void getPage(boolean refresh) {
        // Offset example: with 20 items shown, rows from 20 onward are read; base_url, not url, is
        // the key the posts are read under.
        task = new MyJsonTack(activity, base_url, adapter.getBasicItemCount());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Таск для обновления списка статей
     */
    public class MyJsonTack extends AsyncTask<Void, Void, SavePost> {
        private Context context;
        private int offset = 0;
        private String page_url;

        public MyJsonTack(Context context, String url, int offset) {
            this.context = context;
            this.offset = offset;
            this.page_url= url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SavePost doInBackground(Void... voids) {
            // The result carries both the list chunk and page_count.
            return new PostHelper(new DbHelper(context).getDataBase()).readSavePosts(page_url, offset);
        }

        //После завершения таска, устанавливаем адаптер
        @Override
        protected void onPostExecute(SavePost result) {
            // Clears the flag the scroll listener set, which allows the next auto-load.
            setRefresh(false);
            if (result != null) {
                // Appends the chunk, since every read starts where the last one ended.
                adapter.addData(result.list);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
                prefs.setInt("page_" + getListName(), 1);
                // Updates the cap the scroll listener checks before loading more.
                page_count = result.page_count;
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            setupNativeAd();
            super.onPostExecute(result);
        }

    }

    private RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // End detection example: first visible position 15 plus 6 visible children reaches 21
            // total items, so 21 >= 21 triggers a load.
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            int[] firstVisibleItems = null;
            // findFirstVisibleItemPositions returns one position per span and allocates the array
            // when given null; only the first span's value is used.
            firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                pastVisiblesItems = firstVisibleItems[0];
            }

            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                Log.e("tr", "adapter_count: " + adapter.getBasicItemCount());
                // isRefresh stops a second load while one is running, and the page_count check
                // stops loading once every saved post is shown.
                if (!isRefresh() && adapter.getBasicItemCount() < page_count) {
                    //изменение адаптера для подгрузки данных
                    setRefresh(true);
                    BaseAdapter.OnClickFooterEvent click = getAdapter().mOnClickFooterEvent;
                    //напоминает нажатие на нижнюю кнопку
                    Log.e("tr", "save scroll click");
                    // Routes through the adapter's footer listener, so scrolling and tapping the
                    // footer follow the same onFooterClick path.
                    click.onFooterClick();
                }
            }
        }
    };

}
