package com.gardavio.android.armada.sdk;

import android.text.TextUtils;

import com.gardavio.android.armada.api.IMaterialSettings;
import com.yz.fortune.runner.StringFog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DailyCacheCounter {
    private final HashMap<Integer, DailyRecord> records = new HashMap();

    public final void incrementCount(int autoCacheId) {
        DailyRecord record = getOrCreateRecord(autoCacheId);
        Calendar calendar = Calendar.getInstance();
        if (record.getYear() != calendar.get(Calendar.YEAR) || record.getMonth() != calendar.get(Calendar.MONTH) || record.getDay() != calendar.get(Calendar.DAY_OF_MONTH))
            record.resetToToday();
        record.setCount(record.getCount() + 1);
        String json = record.toJson();
        if (json != null) {
            IMaterialSettings settings = ArmadaManager.sSettings;
            if (settings != null) {
                settings.setAutoCacheRecord(autoCacheId, json);
            }
        }
    }

    public final int getCount(int autoCacheId) {
        return getOrCreateRecord(autoCacheId).getCount();
    }

    private final DailyRecord getOrCreateRecord(int autoCacheId) {
        DailyRecord record = records.get(autoCacheId);
        if (record == null) {
            record = new DailyRecord();
            IMaterialSettings settings = ArmadaManager.sSettings;
            String autoCacheRecord = settings != null ? settings.getAutoCacheRecord(autoCacheId) : null;
            if (!record.loadFromJson(autoCacheRecord)) {
                record.resetToToday();
            }
            records.put(autoCacheId, record);
        }
        Calendar calendar = Calendar.getInstance();
        if (record.getYear() != calendar.get(Calendar.YEAR) || record.getMonth() != calendar.get(Calendar.MONTH) || record.getDay() != calendar.get(Calendar.DAY_OF_MONTH)) {
            record.resetToToday();
        }
        return record;
    }

    private final class DailyRecord {
        private int year;
        private int month;
        private int day;
        private int count;

        public final int getYear() {
            return year;
        }

        public final void setYear(int value) {
            year = value;
        }

        public final int getMonth() {
            return month;
        }

        public final void setMonth(int value) {
            month = value;
        }

        public final int getDay() {
            return day;
        }

        public final void setDay(int value) {
            day = value;
        }

        public final int getCount() {
            return count;
        }

        public final void setCount(int value) {
            count = value;
        }

        public final void resetToToday() {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            count = 0;
        }

        public final boolean loadFromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            try {
                JSONObject jsonObj = new JSONObject(json);
                year = jsonObj.getInt(StringFog.decrypt(""));
                month = jsonObj.getInt(StringFog.decrypt(""));
                day = jsonObj.getInt(StringFog.decrypt(""));
                count = jsonObj.getInt(StringFog.decrypt(""));
            } catch (JSONException | NullPointerException e) {
                return false;
            }
            return true;
        }

        public final String toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put(StringFog.decrypt(""), year);
                jsonObj.put(StringFog.decrypt(""), month);
                jsonObj.put(StringFog.decrypt(""), day);
                jsonObj.put(StringFog.decrypt(""), count);
                return jsonObj.toString();
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
