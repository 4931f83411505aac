/*
 * Eager singleton that lists every TridentLanguage constant and, in a parallel list, each one's
 * name, and maps a phase name to a Phase constant.
 */
package com.galmera.google.utils;

import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentLanguage;

import java.util.ArrayList;
import java.util.List;

public class Util {
    static private Util singleton = new Util();

    List<String> langList = new ArrayList<>();
    List<TridentLanguage> langTypeList = new ArrayList<>();

    private Util() {
        for (TridentLanguage lang : TridentLanguage.values()) {
            langTypeList.add(lang);
            langList.add(lang.name());
        }
    }

    /**
     * Matching is exact and case-sensitive on the constant name; a null or unknown name yields
     * ReleasePhase.
     */
    public static Phase convertToPhase(String phaseName) {
        for (Phase e : Phase.values()) {
            if (e.name().equals(phaseName)) {
                return e;
            }
        }
        return Phase.ReleasePhase;
    }

    public static Util getInstance() {
        return singleton;
    }
}
