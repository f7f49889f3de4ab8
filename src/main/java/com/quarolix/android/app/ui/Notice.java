package com.quarolix.android.app.ui;

/**
 * An open-source library notice.
 */
public final class Notice {

    /** Project / component name. */
    public final String name;
    /** Attribution line. */
    public final String holders;
    /** The licence the component is distributed under. */
    public final Licence licence;

    /**
     * Fields are stored as given; no argument is checked for null.
     */
    public Notice(final String name, final String holders, final Licence licence) {
        this.name = name;
        this.holders = holders;
        this.licence = licence;
    }
}
