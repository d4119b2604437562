/*
 * Orders picture entries by the number parseLeadingInt returns for the text after "/pictures/", so
 * slice 2 sorts before slice 10, unlike text order.
 */
package app.evviza;

import com.belsario.scanbaby.activities.SimLoadingActivity;

import java.util.Comparator;

import net.lingala.zip4j.model.FileHeader;

public final class PictureOrderComparator implements Comparator<FileHeader>
{
    public final ArchiveOpener archive;

    public PictureOrderComparator(final ArchiveOpener archive) {
        this.archive = archive;
    }

    public int compare(final FileHeader o1, final FileHeader o2) {
        int intValue;
        int intValue2;
        try {
            intValue = SimLoadingActivity.parseLeadingInt(o1.getFileName().split("/pictures/")[1]);
            intValue2 = SimLoadingActivity.parseLeadingInt(o2.getFileName().split("/pictures/")[1]);
        }
        catch (Exception e) {
            e.printStackTrace();
            intValue = 0;
            intValue2 = 0;
        }
        // A parse failure on either name sets both values to 0, so that pair compares equal; e.g.
        // 3 against 12 gives -1.
        return (intValue <= intValue2) ? ((intValue == intValue2) ? 0 : -1) : 1;
    }
}
