package app.ui;

public final class FilmsConfig {
    /**
     * Flag of a finished films download, read beside UsFragment.NO_FLAG and LearnFragment.DEFAULT_FLAG.
     */
    public static final int FILMS_FLAG = 0;
}
