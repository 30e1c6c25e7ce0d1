/*
 * Offers a company catalogue's rubrics in the toolbar spinner and shows the companies of the
 * chosen rubric as tabs. The base class calls getStrings to fill two parallel lists, one address
 * and one label per rubric. On each selection it calls getItemFragment with the index to build the
 * content fragment.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.tabs.CompanyTabs;

/**
 * The type Company rubrics spinner fragment.
 */
public class CompanyRubricsSpinnerFragment extends MainSpinnerFragment {

    /**
     * Labels in the same order as the addresses added in getStrings. Index 0 is the unfiltered
     * list at the bare url, and each later index pairs with one category path, e.g. index 1 with
     * url + "category/webdev/".
     */
    private String subTitles[] = {"Все",
            "Веб-разработка",
            "Программное обеспечение",
            "Аппаратное обеспечение",
            "Дизайн и юзабилити",
            "Реклама и маркетинг",
            "СМИ",
            "Консалтинг и поддержка",
            "Рекрутинг и HR",
            "Электронная коммерция",
            "Некоммерческие организации",
            "Оптимизация",
            "Производство мультимедиа-контента",
            "Связь и телекоммуникации",
            "Домены и хостинг",
            "Поисковые технологии",
            "Мобильные технологии",
            "Веб-сервисы",
            "Игры и развлечения",
            };

    /**
     * The base class reads "_title" and "_sub_title" from these arguments. No "_position" is
     * stored, so the first selection falls back to the position remembered in prefs.
     */
    public static CompanyRubricsSpinnerFragment newInstance(String url, String title, String subTitle) {
        CompanyRubricsSpinnerFragment fragment = new CompanyRubricsSpinnerFragment() ;

        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get( position );
        String url = listUrls.get( position );

        // The rubric label becomes the subtitle, while the page title stays the inherited one.
        return CompanyTabs.newInstance(url, title, subTitle, true);
    }

    @Override
    public void getStrings() {
        listUrls.add(url);
        listUrls.add(url + "category/webdev/");
        listUrls.add(url + "category/software/");
        listUrls.add(url + "category/hardware/");
        listUrls.add(url + "category/design/");
        listUrls.add(url + "category/advertisment/");
        listUrls.add(url + "category/massmedia/");
        listUrls.add(url + "category/consulting/");
        listUrls.add(url + "category/hr/");
        listUrls.add(url + "category/ecommerce/");
        listUrls.add(url + "category/noncommerce/");
        listUrls.add(url + "category/optimization/");
        listUrls.add(url + "category/multimedia/");
        listUrls.add(url + "category/telecom/");
        listUrls.add(url + "category/hosting/");
        listUrls.add(url + "category/se/");
        listUrls.add(url + "category/mobile/");
        listUrls.add(url + "category/webservices/");
        listUrls.add(url + "category/entertainment/");

        for (int i = 0; i < subTitles.length; i++) {
            listTitle.add( subTitles[i] );
        }
    }
}
