package simulator;

import java.util.ArrayList;

import app.model.LoadingStyle;
import app.model.TagLabel;

/**
 * The loaded volume, handed from SimLoadingTask to ScanSimulator. volumeData holds the picture
 * slices, each sliceWidth*sliceHeight signed bytes (grey - 128); labelVolume holds
 * maxSlice-minSlice+1 planes of label ids, volumeWidth wide and volumeArea large, whose origin is
 * (minX, minY) of the picture grid. scanStartCoord is the start position (a slice).
 */
public final class SimSettings {
    public byte[] volumeData;
    public byte[] labelVolume;
    public int sliceWidth, sliceHeight;
    public LoadingStyle probeType;
    public int minSlice, maxSlice;
    public int volumeWidth, volumeArea;
    public int minX, minY, maxX, maxY;
    public ArrayList<TagLabel> tagLabels;
    public int scanStartCoord;

    public static final class Holder {
        public static final SimSettings instance = new SimSettings();
    }
}
