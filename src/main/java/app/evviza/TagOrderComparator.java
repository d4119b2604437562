package app.evviza;

import java.util.Comparator;

import l8.f_2;

public final class TagOrderComparator implements Comparator<f_2>
{
    /**
     * Orders entries by the integer before the first "_" after "/nTags/", so "12_a.tim" gives 12.
     * Names that fail to parse compare as equal.
     */
    public int compare(final f_2 o1, final f_2 o2) {
        int intValue;
        int intValue2;
        try {
            intValue = Integer.valueOf(o1.i.split("/nTags/")[1].split("_")[0]);
            intValue2 = Integer.valueOf(o2.i.split("/nTags/")[1].split("_")[0]);
        }
        catch (Exception e) {
            e.printStackTrace();
            intValue = 0;
            intValue2 = 0;
        }
        return (intValue <= intValue2) ? ((intValue == intValue2) ? 0 : -1) : 1;
    }
}
