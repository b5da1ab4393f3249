package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.MeetRepeatInfo;
import com.belrazo.isdk.Sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * What the app knows of meets beyond the meet itself: how a scheduled meet repeats.
 */
public class MeetingModule {
    /** How the meet with a meet key repeats, read from its recurrence rule. */
    public interface RepeatInfoProvider {
        MeetRepeatInfo getRepeatInfo(String meetId);
    }

    private static final String[] FREQUENCIES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    private final RepeatInfoProvider repeatInfoProvider = this::repeatInfo;

    public RepeatInfoProvider getRepeatInfoProvider() {
        return repeatInfoProvider;
    }

    /**
     * The repeat of the user's meet with this key, from its rule such as "FREQ=WEEKLY;UNTIL=20310131":
     * repeat type 1 to 4 (daily to yearly), end type 1 with the end date when the rule has UNTIL.
     * Null when the user has no such meet.
     */
    private MeetRepeatInfo repeatInfo(String meetId) {
        Sdk sdk = BoardRequestClient.getSdk();
        List<String> boards = sdk.getListProperty(sdk.getUserId(), "", "boards");
        for (String board : boards == null ? java.util.Collections.<String>emptyList() : boards) {
            if (meetId != null && meetId.equals(sdk.getStringProperty(board, "", "meet_session_key"))) {
                String rule = sdk.getStringProperty(board, "", "rrule");
                int type = MeetRepeatInfo.REPEAT_NONE, endType = MeetRepeatInfo.END_NEVER;
                long end = 0;
                for (String part : rule == null ? new String[0] : rule.split(";")) {
                    String[] kv = part.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("FREQ")) {
                        type = java.util.Arrays.asList(FREQUENCIES).indexOf(kv[1]) + 1;
                    } else if (kv.length == 2 && kv[0].equals("UNTIL")) {
                        try {
                            end = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(kv[1].substring(0, 8)).getTime();
                            endType = 1;
                        } catch (ParseException | IndexOutOfBoundsException e) {
                            endType = MeetRepeatInfo.END_NEVER;
                        }
                    }
                }
                return new MeetRepeatInfo(type, endType, end);
            }
        }
        return null;
    }
}
