package app.news.latest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.GlobalBus;
import app.core.models.NewsItem;

import com.quaroto.media.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * MainActivity's root screen: a top news tab (LatestNewsFragment2 in "top" mode, over
 * AppConfig.topNews) and a recent news tab (LatestNewsFragment3). The top tab is rebuilt when
 * DatabaseHelper.loadOnline() posts the loaded top news.
 */
public class HomeFragment extends Fragment {

    private HomePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager viewPager = rootView.findViewById(R.id.viewpager_home);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs_home);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Takes the top news list posted once it has loaded and shows it in the top tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopNews(ArrayList<NewsItem> topNews) {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Two fixed tabs. Only the top tab reports POSITION_NONE, so a data change rebuilds it alone.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        HomePagerAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Bundle args = new Bundle();
                args.putString("type", "top");
                Fragment fragment = new LatestNewsFragment2();
                fragment.setArguments(args);
                return fragment;
            }
            return new LatestNewsFragment3();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return object instanceof LatestNewsFragment2 ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_top_news : R.string.tab_recent_news);
        }
    }
}
