package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.view.View;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.galery.ItemGalery;

import java.util.ArrayList;

public class ParserInterfaces {


    /**
     * Интерфейс обработки полноразмерных изображений
     */
    public interface OnImageClickListener {
        void onImageClick(View view, String url);
    }

    /**
     * Интерфейс клика по видео
     */
    public interface OnVideoClickListener {
        void onVideoClick(View view, String videoLink, String videoId);
    }

    /**
     * Интерфейс клика по кнопке запуска галлереи
     */
    public interface OnGallaryListener {
        void onGallaryClick(ArrayList<ItemGalery> images, int position);
    }
}
