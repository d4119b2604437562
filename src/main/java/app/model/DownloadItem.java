package app.model;

/**
 * One download (type 1 volume, 2 films, 3 objects, and its name), or the state of the scan being
 * loaded: its volume id and the start position from Options.txt.
 */
public final class DownloadItem {
    public int type;
    public String name;
    public String guid;
    public int scanStartCoord;

    public DownloadItem() {
    }

    public DownloadItem(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
