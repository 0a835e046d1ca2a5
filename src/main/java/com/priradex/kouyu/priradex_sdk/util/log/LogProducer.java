package com.priradex.kouyu.priradex_sdk.util.log;

import java.util.concurrent.BlockingQueue;

/**
 * desc: 日志的生产者
 * 产生LogMessage并发送给消费者
 */

public class LogProducer {

    // 发往消费者的队列
    private BlockingQueue<LogMessage> mQueue;

    public LogProducer(BlockingQueue<LogMessage> mQueue) {
        this.mQueue = mQueue;
    }

    /**
     * 发送LogMessage 给消费者
     *
     * @param logMessage log信息
     */
    public void sendMessageToConsumer(LogMessage logMessage) {
        try {
            // The queue from LogUtil is unbounded, so put returns at once. On interrupt the
            // message goes in by offer, which does not wait, and the interrupt flag is restored.
            mQueue.put(logMessage);
        } catch (InterruptedException e) {
            e.printStackTrace();
            mQueue.offer(logMessage);
            Thread.currentThread().interrupt();
        }
    }
}
