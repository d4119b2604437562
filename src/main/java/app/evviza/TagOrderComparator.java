/*
 * Orders nTags entries by the integer before the first underscore after "/nTags/", so "3_x"
 * precedes "12_x". If either name fails to parse, that pair compares equal.
 */
package app.evviza;

import java.util.Comparator;

import net.lingala.zip4j.model.FileHeader;

public final class TagOrderComparator implements Comparator<FileHeader>
{
    public int compare(final FileHeader o1, final FileHeader o2) {
        int intValue;
        int intValue2;
        try {
            intValue = Integer.valueOf(o1.getFileName().split("/nTags/")[1].split("_")[0]);
            intValue2 = Integer.valueOf(o2.getFileName().split("/nTags/")[1].split("_")[0]);
        }
        catch (Exception e) {
            e.printStackTrace();
            intValue = 0;
            intValue2 = 0;
        }
        return (intValue <= intValue2) ? ((intValue == intValue2) ? 0 : -1) : 1;
    }
}
