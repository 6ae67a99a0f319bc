package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the sticker panel, one per pack. Packs from storage carry their folder name as title.
 * A data change rebuilds every page, so the pages always follow the current list.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Fragment> pages = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addPage(Fragment page) {
        addTitledPage(page, null);
    }

    public void addTitledPage(Fragment page, String title) {
        pages.add(page);
        titles.add(title);
    }

    public void clearPages() {
        pages.clear();
        titles.clear();
    }

    /**
     * -1 when no page has that title.
     */
    public int getPosition(String title) {
        return title == null ? -1 : titles.indexOf(title);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
