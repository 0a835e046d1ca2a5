/*
 * Turns microphone volume samples into a running speaking-time total, counting 200 per sample
 * interval. All state is static, so init and the following ericAlgorithm calls form one sequence
 * shared by every caller.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

import java.util.ArrayList;

/**
 * describe:根据麦克风音量取样计算说话时长的算法
 */
public class OSSpeakTimeAlgorithmUtil {


    private static ArrayList<Integer> volumeList = new ArrayList<>();
    private static int volumeThreshold;
    private static int timeInterval = 200;
    public static int totalSpeakTime;


    /**
     * State is static. init resets the total, the threshold and the samples left from the
     * previous sentence.
     */
    public static void init(int sentenceSpeakTime, boolean with_filter){
        totalSpeakTime = sentenceSpeakTime;
        volumeList.clear();
        // With the filter the threshold is 0, so any non-negative sample counts.
        volumeThreshold = with_filter ? 0 : 80;
    }


    /**
     * 加入一次音量取样，并累计说话时长
     *
     * @return 当前累计的说话时长
     */
    public static int ericAlgorithm(int soundSize) {

            if(volumeList.size()==0){
                volumeList.add(volumeThreshold);
            }
        volumeList.add(soundSize);


        if (volumeList.size()< 2){
            return 0;
        }

        if(volumeList.get(volumeList.size()-1) >= volumeThreshold)
        {
            // Counts intervals since the last loud sample; quiet samples pile up in the list until
            // one reaches the threshold.
            int speakTime =  volumeList.size() - 1;

            int threshold = 1000;
            int speakTimeInterval = speakTime*timeInterval;
            // Gaps under 1000 count in full: after 2 quiet samples a loud one adds 3*200=600;
            // after 4, 5*200=1000 is not below 1000, so only 200 is added.
            if(speakTimeInterval < threshold){
                threshold = speakTimeInterval;
            }else{
                threshold = timeInterval;
            }
            totalSpeakTime += threshold;
            int max_count = 0;
            max_count =  volumeList.size()!=0 ? volumeList.size()-1 :max_count;
            int max = volumeList.get(max_count);
            volumeList.clear();
            volumeList.add(max);
        }
        return totalSpeakTime;
    }
}
