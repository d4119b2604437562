package app.evviza;

import com.belsario.scanbaby.activities.SimLoadingActivity;

import java.util.Comparator;

/**
 * Orders chapter folder names by the number that leads each name, so "10Spine" follows "2Heart".
 */
public final class ChapterNameComparator implements Comparator<String> {
    public int compare(final String o1, final String o2) {
        return Integer.compare(SimLoadingActivity.parseLeadingInt(o1), SimLoadingActivity.parseLeadingInt(o2));
    }
}
