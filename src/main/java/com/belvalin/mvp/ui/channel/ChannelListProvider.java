/*
 * Supplies the built-in channel list for the app's current language. getChannels checks the
 * languages in a fixed order and builds a fresh list from the matching helper, falling back to the
 * English list for any language not covered. refresh calls clearAll on a ChannelPresenter held
 * statically. Every helper returns the same seven channel keys in the same order, with numbers 1
 * to 7 and the flag true, so only the display names differ between languages.
 */
package com.belvalin.mvp.ui.channel;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelListProvider {
    /**
     * Shared by the class; only refresh touches it.
     */
    private static ChannelPresenter channelCache = new ChannelPresenter();

    /**
     * Each call builds a new list, so callers may change it without affecting later calls.
     */
    public static List getChannels() {
        BelvaLinApp context = BelvaLinApp.getInstance();

        // The first matching language wins; a context that fits none falls through to English.
        if (LanguageManager.getInstance().isEnglish(context)) {
            return getEnglishChannels();
        } else if (LanguageManager.getInstance().isHindi(context)) {
            return getHindiChannels();
        } else if (LanguageManager.getInstance().isTamil(context)) {
            return getTamilChannels();
        } else if (LanguageManager.getInstance().isTelugu(context)) {
            return getTeluguChannels();
        }else if (LanguageManager.getInstance().isMalayalam(context)) {
            return getMalayalamChannels();
        }else if (LanguageManager.getInstance().isKannada(context)) {
            return getKannadaChannels();
        }else if (LanguageManager.getInstance().isPunjabi(context)) {
            return getPunjabiChannels();
        }else if (LanguageManager.getInstance().isMarathi(context)) {
            return getMarathiChannels();
        } else {
            return getEnglishChannels();
        }
    }

    /**
     * The lists from getChannels are built fresh on every call, so this does not touch them.
     */
    public static void refresh() {
        channelCache.clearAll();
    }

    private static List getEnglishChannels() {
        // Keys are identical across every language helper, and the numbers run 1 to 7 in list
        // order; only the display names change between helpers.
        List channels = new ArrayList();
        channels.add(new ChannelItem("rec", "For you", 1, true));
        channels.add(new ChannelItem("jokes", "Photos", 2, true));
        channels.add(new ChannelItem("youtubes", "Videos", 3, true));
        channels.add(new ChannelItem("entertainment", "Entertainment", 4, true));
        channels.add(new ChannelItem("technology", "Technology", 5, true));
        channels.add(new ChannelItem("sports", "Sports", 6, true));
        channels.add(new ChannelItem("business", "Business", 7, true));

        return channels;
    }

    /**
     * Same keys and numbers as the English list, with display names for this language.
     */
    private static List getHindiChannels() {
        List channels = new ArrayList();

        channels.add(new ChannelItem("rec", "आपके लि", 1, true));
        // Written with Unicode escapes, but it keeps the same key and number as the other
        // languages.
        channels.add(new ChannelItem("jokes", "\u092b\u093c\u094b\u091f\u094b", 2, true));
        channels.add(new ChannelItem("youtubes", "वीडियो", 3, true));
        channels.add(new ChannelItem("entertainment", "मनोरंजन", 4, true));
        channels.add(new ChannelItem("technology", "टेक्नोलॉजी", 5, true));
        channels.add(new ChannelItem("sports", "खेल", 6, true));
        channels.add(new ChannelItem("business", "व्यापार", 7, true));

        return channels;
    }

    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getTamilChannels() {
        List channels = new ArrayList();

        channels.add(new ChannelItem("rec", "உங்களுக்காக", 1, true));
        channels.add(new ChannelItem("jokes", "போட்டோ", 2, true));
        channels.add(new ChannelItem("youtubes", "வீடியோ", 3, true));
        channels.add(new ChannelItem("entertainment", "பொழுதுபோக்கு", 4, true));
        channels.add(new ChannelItem("technology", "தொழிற்நுட்பம்", 5, true));
        channels.add(new ChannelItem("sports", "விளையாட்டு", 6, true));
        channels.add(new ChannelItem("business", "வணிகம்", 7, true));

        return channels;
    }


    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getTeluguChannels() {
        List channels = new ArrayList();


        channels.add(new ChannelItem("rec", "మీ కోసం", 1, true));
        channels.add(new ChannelItem("jokes", "ఫోటోలు", 2, true));
        channels.add(new ChannelItem("youtubes", "వీడియో", 3, true));
        channels.add(new ChannelItem("entertainment", "వినోదం", 4, true));
        channels.add(new ChannelItem("technology", "టెక్నాలజీ", 5, true));
        channels.add(new ChannelItem("sports", "క్రీడలు", 6, true));
        channels.add(new ChannelItem("business", "బిజినెస్", 7, true));

        return channels;
    }



    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getMalayalamChannels() {
        List channels = new ArrayList();


        channels.add(new ChannelItem("rec", "നിങ്ങൾക്കായുള്ളവ", 1, true));
        channels.add(new ChannelItem("jokes", "ഫോട്ടോകൾ", 2, true));
        channels.add(new ChannelItem("youtubes", "വീഡിയോകൾ", 3, true));
        channels.add(new ChannelItem("entertainment", "വിനോദം", 4, true));
        // Written with Unicode escapes, but it keeps the same key and number as the other
        // languages.
        channels.add(new ChannelItem("technology", "\u0d1f\u0d46\u0d15\u0d4d\u200c\u0d28\u0d4b\u0d33\u0d1c\u0d3f", 5, true));
        channels.add(new ChannelItem("sports", "കായികം", 6, true));
        channels.add(new ChannelItem("business", "ബിസിനസ്സ്", 7, true));

        return channels;
    }



    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getKannadaChannels() {
        List channels = new ArrayList();

        channels.add(new ChannelItem("rec", "ನಿಮಗಾಗಿ", 1, true));
        channels.add(new ChannelItem("jokes", "ಚಿತ್ರ", 2, true));
        channels.add(new ChannelItem("youtubes", "ವೀಡಿಯೊಗಳು", 3, true));
        channels.add(new ChannelItem("entertainment", "ಮನರಂಜನೆ", 4, true));
        channels.add(new ChannelItem("technology", "ತಂತ್ರಜ್ಞಾನ", 5, true));
        channels.add(new ChannelItem("sports", "ಕ್ರೀಡೆ", 6, true));
        channels.add(new ChannelItem("business", "ವ್ಯಾಪಾರ", 7, true));

        return channels;
    }


    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getPunjabiChannels() {
        List channels = new ArrayList();


        channels.add(new ChannelItem("rec", "ਤੁਹਾਡੇ ਲਈ", 1, true));
        channels.add(new ChannelItem("jokes", "ਫੋਟੋ", 2, true));
        channels.add(new ChannelItem("youtubes", "ਵੀਡੀਓ", 3, true));
        channels.add(new ChannelItem("entertainment", "ਮਨੋਰੰਜਨ", 4, true));
        channels.add(new ChannelItem("technology", "ਟੈਚਨੋਲੌਜੀ", 5, true));
        channels.add(new ChannelItem("sports", "ਖੇਡ", 6, true));
        channels.add(new ChannelItem("business", "ਕਾਰੋਬਾਰ", 7, true));

        return channels;
    }



    /**
     * Same seven keys and numbers as the English list, with display names for this language.
     */
    private static List getMarathiChannels() {
        List channels = new ArrayList();

        channels.add(new ChannelItem("rec", "तुझ्यासाठी", 1, true));
        channels.add(new ChannelItem("jokes", "फोटो", 2, true));
        channels.add(new ChannelItem("youtubes", "व्हिडिओ", 3, true));
        channels.add(new ChannelItem("entertainment", "मनोरंजन", 4, true));
        channels.add(new ChannelItem("technology", "तंत्रज्ञान", 5, true));
        channels.add(new ChannelItem("sports", "खेळ", 6, true));
        channels.add(new ChannelItem("business", "व्यवसाय", 7, true));

        return channels;
    }
}
