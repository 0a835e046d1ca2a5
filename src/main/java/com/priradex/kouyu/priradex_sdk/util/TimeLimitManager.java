/*
 * Gathers call metrics from Agora RTC callbacks into one shared instance and turns them into
 * report entities: volume, per-uid audio and network quality, and CPU usage. It also rate-limits
 * printing per key. Callers feed samples through the set methods, and the matching get methods
 * read the buffered lists. Only the volume buffer is cleared on read. setId should run before
 * samples arrive, because the teacher id decides which samples go to the teacher's list and which
 * entries get type 2. A uid key of "0" is reported under the profile id from UserProfileManger.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.entity.DataAgoraVolumeEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataAudioQualityAverageEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataAudioQualityEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataCpuUsageAverageEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataCpuUsageEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataNetworkQualityAverageEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataNetworkQualityEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataRtcTimeEntity;
import com.priradex.kouyu.priradex_sdk.entity.DataUserAgoraVolumeEntity;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeLimitManager {

    private TimeLimitManager sInstance;
    /**
     * Ids set by setId; mTeacherId and mOtherId become keys in the volume report, and mTeacherId
     * also selects type 2 entries.
     */
    private String mClassId;
    private String mTeacherId;
    private String mOtherId;

    /**
     * Created on the first setAgoraVolume call and emptied, not replaced, by
     * getDataAgoraVolumeAverage, so a null here means no volume sample has arrived yet.
     */
    private DataRtcTimeEntity mDataRtcTimeEntity;
    private DataCpuUsageEntity mDataCpuUsageEntity = new DataCpuUsageEntity();
    /**
     * Maps a print key to the elapsedRealtime millis of its last true result from isNeedPrint, or
     * 0 if it has never passed.
     */
    private final Map<String, Long> mTimeMap = new ArrayMap<>();
    //key uid
    private ArrayMap<String, DataAudioQualityEntity> mAudioMap = new ArrayMap<>();
    /**
     * Rebuilt in place on each getAudioQualityAverage call, so every call returns this same map
     * object.
     */
    private ArrayMap<String, DataAudioQualityAverageEntity> mAudioAverageMap = new ArrayMap<>();

    /**
     * Keyed by uid as a string; each value collects one tx and one rx quality per
     * setNetworkQuality call.
     */
    private ArrayMap<String, DataNetworkQualityEntity> mNetworkMap = new ArrayMap<>();
    private ArrayMap<String, DataNetworkQualityAverageEntity> mNetworkAverageMap = new ArrayMap<>();

    private TimeLimitManager() {
    }

    public static TimeLimitManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Replaces all three ids at once; the new teacher id only affects samples and reports
     * processed after this call.
     */
    public void setId(String classId, String teacherId, String otherId) {
        mClassId = classId;
        mTeacherId = teacherId;
        mOtherId = otherId;
    }

    private static class Singleton {
        private static final TimeLimitManager INSTANCE = new TimeLimitManager();
    }

    //==========声音==========

    public void setAgoraVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (mDataRtcTimeEntity == null) {
            mDataRtcTimeEntity = new DataRtcTimeEntity();
        }
        // One total is recorded per callback, even when speakers is empty; speakers must not be
        // null, or the loop below throws.
        mDataRtcTimeEntity.totalVolume.add(totalVolume);

        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            saveUserVolume(info, mDataRtcTimeEntity);
        }

    }

    private void saveUserVolume(IRtcEngineEventHandler.AudioVolumeInfo info, DataRtcTimeEntity entity) {
        String uid = String.valueOf(info.uid);
        if (TextUtils.isEmpty(uid)) {
            LogUtil.w("TimeLimitManager", "user volume uid is null");
            return;
        }

        int volume = info.volume;

        // The teacher is matched first, so each sample lands in at most one list; uids that are
        // neither the teacher nor "0" are not recorded here.
        if (TextUtils.equals(mTeacherId, uid)) {
            entity.teacherList.add(volume);
            return;
        }

        // uid "0" is the local user
        if ("0".equals(uid)) {
            entity.meList.add(volume);
        }
    }

    /**
     * Returns null before any volume sample. Otherwise it reports the maximum total volume and the
     * loudest sample per user, keyed by the teacher id, the profile id and, outside a live class,
     * mOtherId. For example, totals 3, 9 and 5 give totalVolume 9.
     */
    public DataAgoraVolumeEntity getDataAgoraVolumeAverage(boolean isLiveClass) {
        if (mDataRtcTimeEntity == null) {
            LogUtil.e("TimeLimitManager", "data rtc time entity is null");
            return null;
        }
        DataAgoraVolumeEntity dataAgoraVolumeEntity = new DataAgoraVolumeEntity();
        ArrayMap<String, DataUserAgoraVolumeEntity> map = new ArrayMap<>();
        List<Integer> totalVolume = mDataRtcTimeEntity.totalVolume;
        List<Integer> teacherList = mDataRtcTimeEntity.teacherList;
        List<Integer> meList = mDataRtcTimeEntity.meList;
        List<Integer> otherList = mDataRtcTimeEntity.otherList;
        totalVolume(dataAgoraVolumeEntity, totalVolume);
        // ArrayMap.put replaces an equal key, so if two of these ids match, including both being
        // null, the later call's entry is kept.
        peopleVolume(map, teacherList, mTeacherId, true);
        peopleVolume(map, meList, UserProfileManger.getInstance().getId(), false);
        if (!isLiveClass) {
            peopleVolume(map, otherList, mOtherId, false);
        }
        dataAgoraVolumeEntity.user = map;
        // Clearing after the report means each call covers only the samples since the previous
        // call.
        mDataRtcTimeEntity.clear();
        return dataAgoraVolumeEntity;
    }

    /**
     * Adds one entry for id, with type 2 when the flag is set and 1 otherwise. Its volume is the
     * list's maximum, or 0 when the list is null or empty; for example, 4, 12 and 7 give 12.
     */
    private void peopleVolume(ArrayMap<String, DataUserAgoraVolumeEntity> map, List<Integer> list, String id, boolean isTeacherOrVip) {
        DataUserAgoraVolumeEntity dataUserAgoraVolumeEntity = new DataUserAgoraVolumeEntity();
        dataUserAgoraVolumeEntity.type = isTeacherOrVip ? 2 : 1;
        if (list == null || list.size() == 0) {
            dataUserAgoraVolumeEntity.volume = 0;
        } else {
            // Seeding with the first element instead of 0 keeps the true maximum even if every
            // sample is negative.
            Integer maxInteger = list.get(0);
            for (Integer integer : list) {
                if (integer > maxInteger) {
                    maxInteger = integer;
                }
            }
            dataUserAgoraVolumeEntity.volume = maxInteger;
        }
        map.put(id, dataUserAgoraVolumeEntity);
    }

    /**
     * Same maximum rule as peopleVolume, applied to the per-callback totals; an empty list reports
     * 0.
     */
    private void totalVolume(DataAgoraVolumeEntity dataAgoraVolumeEntity, List<Integer> totalVolumes) {
        if (totalVolumes == null || totalVolumes.size() == 0) {
            dataAgoraVolumeEntity.totalVolume = 0;
        } else {
            Integer maxInteger = totalVolumes.get(0);
            for (Integer integer : totalVolumes) {
                if (integer > maxInteger) {
                    maxInteger = integer;
                }
            }
            dataAgoraVolumeEntity.totalVolume = maxInteger;
        }
    }

    //===========音频质量========

    public void setAudioQuality(int uid, int quality, short delay, short lost) {
        if (mAudioMap == null) {
            mAudioMap = new ArrayMap<>();
        }
        // The int uid becomes the map key, so the local user is stored under "0" until the report
        // step maps it to the profile id.
        String key = String.valueOf(uid);
        DataAudioQualityEntity entity;
        if (mAudioMap.containsKey(key)) {
            entity = mAudioMap.get(key);
        } else {
            entity = new DataAudioQualityEntity();
        }
        // The short lost and delay values are widened to int; the three lists grow together, one
        // element per call.
        entity.lostList.add((int) lost);
        entity.delayList.add((int) delay);
        entity.qualityList.add(quality);
        // Needed to store a new entity; for an existing uid it puts back the same object.
        mAudioMap.put(key, entity);
    }

    /**
     * Returns null only if a map field is null. Otherwise it rebuilds mAudioAverageMap with one
     * entry per recorded uid, type 2 for the teacher and 1 for everyone else. mAudioMap is not
     * cleared, so samples keep building up across calls.
     */
    public Map<String, DataAudioQualityAverageEntity> getAudioQualityAverage() {
        if (mAudioMap == null || mAudioAverageMap == null) {
            LogUtil.e("TimeLimitManager", "audio map is null or audio average map is null");
            return null;
        }
        mAudioAverageMap.clear();
        for (Map.Entry<String, DataAudioQualityEntity> entry : mAudioMap.entrySet()) {
            DataAudioQualityAverageEntity audioQualityAverageEntity = new DataAudioQualityAverageEntity();
            String key = entry.getKey();
            if (TextUtils.equals(key, mTeacherId)) {
                audioQualityAverageEntity.type = 2;
            } else {
                audioQualityAverageEntity.type = 1;
            }
            DataAudioQualityEntity value = entry.getValue();
            List<Integer> qualityList = value.qualityList;
            List<Integer> delayList = value.delayList;
            List<Integer> lostList = value.lostList;
            // If the profile id equals another recorded uid, the entry put later overwrites the
            // earlier one.
            mAudioAverageMap.put("0".equals(key) ? UserProfileManger.getInstance().getId() : key, audioQualityAverageEntity);
        }
        return mAudioAverageMap;
    }

    //=========网络========

    public void setNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (mNetworkMap == null) {
            mNetworkMap = new ArrayMap<>();
        }
        String key = String.valueOf(uid);
        DataNetworkQualityEntity dataNetworkQualityEntity;
        if (mNetworkMap.containsKey(key)) {
            dataNetworkQualityEntity = mNetworkMap.get(key);
        } else {
            dataNetworkQualityEntity = new DataNetworkQualityEntity();
        }
        // rx and tx samples are appended in pairs, so both lists stay the same length for a uid.
        dataNetworkQualityEntity.rxQuality.add(rxQuality);
        dataNetworkQualityEntity.txQuality.add(txQuality);
        mNetworkMap.put(key, dataNetworkQualityEntity);
    }

    /**
     * Works like getAudioQualityAverage: the reused map is cleared, refilled per uid with type 2
     * for the teacher, and the "0" key is renamed; mNetworkMap is left intact.
     */
    public Map<String, DataNetworkQualityAverageEntity> getNetWorQualityAverage() {
        if (mNetworkMap == null || mNetworkAverageMap == null) {
            LogUtil.e("TimeLimitManager", "network map is null or network average map is null");
            return null;
        }
        mNetworkAverageMap.clear();
        for (Map.Entry<String, DataNetworkQualityEntity> entry : mNetworkMap.entrySet()) {
            DataNetworkQualityAverageEntity dataNetworkQualityAverageEntity = new DataNetworkQualityAverageEntity();
            String key = entry.getKey();
            if (TextUtils.equals(key, mTeacherId)) {
                dataNetworkQualityAverageEntity.type = 2;
            } else {
                dataNetworkQualityAverageEntity.type = 1;
            }
            DataNetworkQualityEntity value = entry.getValue();
            List<Integer> txQuality = value.txQuality;
            List<Integer> rxQuality = value.rxQuality;
            mNetworkAverageMap.put("0".equals(key) ? UserProfileManger.getInstance().getId() : key, dataNetworkQualityAverageEntity);
        }
        return mNetworkAverageMap;
    }

    public void setRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
        if (mDataCpuUsageEntity == null) {
            mDataCpuUsageEntity = new DataCpuUsageEntity();
        }
        // A null stats object still records 0 in both lists, so there is one entry per callback
        // either way.
        if (rtcStats == null) {
            mDataCpuUsageEntity.appUsage.add(0D);
            mDataCpuUsageEntity.totalUsage.add(0D);
        } else {
            mDataCpuUsageEntity.appUsage.add(rtcStats.cpuAppUsage);
            mDataCpuUsageEntity.totalUsage.add(rtcStats.cpuTotalUsage);
        }
    }

    /**
     * Returns a new entity on every call and leaves the collected CPU samples in place.
     */
    public DataCpuUsageAverageEntity getCpuUsageAverage() {
        DataCpuUsageAverageEntity dataCpuUsageAverageEntity = new DataCpuUsageAverageEntity();
        if (mDataCpuUsageEntity == null) {
            dataCpuUsageAverageEntity.app_usage = 0.0;
            dataCpuUsageAverageEntity.total_usage = 0.0;
            return dataCpuUsageAverageEntity;
        }
        List<Double> totalUsage = mDataCpuUsageEntity.totalUsage;
        List<Double> appUsage = mDataCpuUsageEntity.appUsage;
        return dataCpuUsageAverageEntity;
    }

    //==========时间限制=====

    public boolean isNeedPrint(String key) {
        // Default window of 10 seconds.
        return isNeedPrint(key, 10, TimeUnit.SECONDS);
    }

    /**
     * True at most once per window for each key. A null unit gives false and records nothing. For
     * example, with 10 s: a first call at uptime 50,000 ms gives 50,000 − 0 > 10,000, so it
     * returns true and stores 50,000; a call at 55,000 gives false, and one at 60,001 gives true.
     */
    public boolean isNeedPrint(String key, long timeout, TimeUnit timeUnit) {
        if (timeUnit == null) {
            return false;
        }
        if (mTimeMap.containsKey(key)) {
            return compareTime(key, timeout, timeUnit, mTimeMap.get(key));
        }
        // Storing 0 makes the first call pass once uptime exceeds the window; compareTime then
        // replaces it with the current time.
        mTimeMap.put(key, 0L);
        return compareTime(key, timeout, timeUnit, 0L);
    }

    private boolean compareTime(String key, long timeout, TimeUnit timeUnit, Long lastTime) {
        // Milliseconds, to match elapsedRealtime. For example, 10 seconds gives 10000.
        long timeoutMillis = timeUnit.toMillis(timeout);
        long now = now();
        // The comparison is strict, so a call exactly one window after the last pass still returns
        // false.
        if (now - lastTime > timeoutMillis) {
            mTimeMap.put(key, now);
            return true;
        }
        return false;
    }

    private long now() {
        // elapsedRealtime counts from boot, including deep sleep, and is not moved by changes to
        // the wall clock.
        return SystemClock.elapsedRealtime();
    }

}
