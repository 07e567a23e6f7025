package com.belvalin.host;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;

public enum LanguageHost {
    EN("en"),
    HI("hi"),
    TA("ta"),
    TE("te"),
    ML("ml"),
    KN("kn"),
    PA("pa"),
    MR("mr");

    private String code;
    private int index = 0;
    private SparseArray<String> hosts = new SparseArray<>();

    LanguageHost(String code) {
        this.code = code;
        this.index = HostPrefs.getHostIndex(BelvaLinApp.getInstance());
    }

    static {
        EN.putHost(0, "http://api.feedhub.example");
        EN.putHost(1, "http://www.alt-one.example");
        EN.putHost(2, "http://www.alt-two.example");
        EN.putHost(3, "http://api.feedhub.example");

        HI.putHost(0, "http://api.hindi.feedhub.example");
        HI.putHost(1, "http://hindi.alt-one.example");
        HI.putHost(2, "http://hindi.alt-two.example");
        HI.putHost(3, "http://api.hindi.feedhub.example");

        TA.putHost(0, "http://api.tamil.feedhub.example");
        TA.putHost(1, "http://tamil.alt-one.example");
        TA.putHost(2, "http://tamil.alt-two.example");
        TA.putHost(3, "http://api.tamil.feedhub.example");

        TE.putHost(0, "http://api.telugu.feedhub.example");
        TE.putHost(1, "http://telugu.alt-one.example");
        TE.putHost(2, "http://telugu.alt-two.example");
        TE.putHost(3, "http://api.telugu.feedhub.example");

        ML.putHost(0, "http://api.malayalam.feedhub.example");
        ML.putHost(1, "http://malayalam.alt-one.example");
        ML.putHost(2, "http://malayalam.alt-two.example");
        ML.putHost(3, "http://api.malayalam.feedhub.example");

        KN.putHost(0, "http://api.kannada.feedhub.example");
        KN.putHost(1, "http://kannada.alt-one.example");
        KN.putHost(2, "http://kannada.alt-two.example");
        KN.putHost(3, "http://api.kannada.feedhub.example");

        PA.putHost(0, "http://api.punjabi.feedhub.example");
        PA.putHost(1, "http://punjabi.alt-one.example");
        PA.putHost(2, "http://punjabi.alt-two.example");
        PA.putHost(3, "http://api.punjabi.feedhub.example");

        MR.putHost(0, "http://api.marathi.feedhub.example");
        MR.putHost(1, "http://marathi.alt-one.example");
        MR.putHost(2, "http://marathi.alt-two.example");
        MR.putHost(3, "http://api.marathi.feedhub.example");
    }

    public String nextHost() {
        index++;
        if (index >= hosts.size()) {
            index = 0;
        }
        HostPrefs.setHostIndex(BelvaLinApp.getInstance(), index);
        return getHost(index);
    }

    public String getHost(int index) {
        String host = hosts.get(index);
        return TextUtils.isEmpty(host) ? hosts.get(0) : host;
    }

    void putHost(int index, String host) {
        hosts.put(index, host);
    }

    public String currentHost() {
        return getHost(index);
    }

    public void setHost(int index, String host) {
        putHost(index, host);
        this.index = 0;
        HostPrefs.setHostIndex(BelvaLinApp.getInstance(), this.index);
    }

    @Override
    public String toString() {
        return code;
    }
}
