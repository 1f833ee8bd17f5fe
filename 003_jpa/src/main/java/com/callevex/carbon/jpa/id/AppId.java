/*
 * Builds 64-bit long ids from three packed fields (seconds since an epoch, a 10-bit worker id
 * taken from the local IP address, and a counter within the second), and parseId unpacks an id
 * back into those fields. The single INST instance holds the counter state. nextId is synchronized
 * so lastSecond and sequence advance together, and it hands off to handleClockBackwards when the
 * clock reads earlier than lastSecond. parseId uses the current epochSeconds, so an id reads back
 * right only under the epoch it was built with.
 */
package com.callevex.carbon.jpa.id;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.jpa.exception.AppJpaIdException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 雪花算法分布式ID生成
 * 支持解析
 */
public enum AppId {
    /**
     * Enum singleton: the constructor runs once, on first use of the class, so the worker id is
     * fixed from the host address seen then.
     */
    INST;
    private static final Logger log = LoggerFactory.getLogger(AppId.class);

    private static final String defaultEpochStr = "2020-01-01";
    /**
     * 位分配器
     */
    protected BitsAllocator bitsAllocator;
    protected String epochStr = defaultEpochStr;

    /**
     * Epoch in Unix seconds; the time field of every id holds the current second minus this value.
     */
    protected long epochSeconds;
    /**
     * 时间戳(秒)位数
     */
    protected int timeBits = 28;
    /**
     * 机器标识位数
     */
    protected int workerBits = 10;
    /**
     * 序列号部分（秒内的计数）
     */
    protected int seqBits = 13;

    /**
     * 工作机器
     */
    protected long workerId;
    /**
     * 秒内序列
     */
    protected long sequence = 0L;
    /**
     * 上次生成ID的时间戳
     */
    protected long lastSecond = -1L;
    /**
     * 时间回拨后,按步长增大sequence,达到sequence最大值后
     * 做时间向前one second处理,并归0sequence
     * 如果不知道这两个参数的含义，请不要修改
     */
    private static long stepSize =   1024L; //回拨时sequence步长
    private long basicSequence = 0L; //基础seq 重新开始


    AppId() {
        // The field initializers (28, 10 and 13) have already run when this body starts, so the
        // allocator gets those sizes.
        this.bitsAllocator= new BitsAllocator(timeBits, workerBits, seqBits);
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("无法获得本机IP地址,请检查网络配置");
        }
        byte[] ipAddressByteArray = address.getAddress();
        // Takes the low 2 bits of the second-to-last address byte as the high part and the whole
        // last byte as the low part, giving 0 to 1023 to fit workerBits; e.g. bytes 1 and 5 give
        // (1 << 8) + 5 = 261. Hosts whose addresses share these 10 bits get the same worker id.
        this.workerId = (((ipAddressByteArray[ipAddressByteArray.length - 2] & 0B11) << Byte.SIZE) +
                (ipAddressByteArray[ipAddressByteArray.length - 1] & 0xFF));
        this.epochStr = defaultEpochStr;
        this.epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(defaultEpochStr).getTime());
    }
    /**
     * 使用自定义开始时间,默认是 2020-01-01
     * @param datestr "yyyy-MM-dd"
     * 例如 setStartDate("2020-01-01");
     */
    public void setStartDate(String datestr){
        this.epochStr = datestr;
        // Only ids made afterwards use the new epoch, and parseId decodes every id with it.
        this.epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(datestr).getTime());
    }
    /**
     * 下一个ID生成算法
     *
     * @return 新ID
     */
    public synchronized long nextId() {
        // 获得当前系统时间
        long currentSecond = getCurrentSecond();

        // 时钟回拨校验
        if (currentSecond < lastSecond) {
            long refusedSeconds = lastSecond - currentSecond;
            log.error("发现时钟回拨,回拨秒数:{}",refusedSeconds);
            // Until the clock catches up, ids stay in lastSecond, above its issued sequences.
            return handleClockBackwards(currentSecond);
        }

        // Same second: the mask turns a step past the largest sequence into 0, and getNextSecond
        // then waits for a later second so the restarted counter cannot repeat an earlier id.
        if (currentSecond == lastSecond) {
            sequence = (sequence + 1) & bitsAllocator.getMaxSequence();
            if (sequence == 0L) {
                currentSecond = getNextSecond(lastSecond);
            }
        } else {
            sequence = 0L;
        }
        // Recorded after any wait, so the next call compares against the second actually used.
        lastSecond = currentSecond;

        // ID offset
        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }
    /**
     * 时钟回拨处理
     * sequence按步长增大,达到最大值后等待下一秒,sequence重置为基础值
     */
    private long handleClockBackwards(long currentSecond) {
        // Each call made while the clock is behind adds 1024 and keeps lastSecond; e.g. from
        // sequence 5 the ids get 1029, 2053 and so on, until the value passes the maximum, then it
        // restarts at 0 in a second after lastSecond.
        sequence += stepSize;
        currentSecond = lastSecond;
        if (sequence > bitsAllocator.getMaxSequence()) {
            basicSequence = 0L;
            sequence = basicSequence;
            currentSecond = getNextSecond(lastSecond);
        }
        lastSecond = currentSecond;

        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }


    /**
     * Decimal text of nextId, for id columns typed as strings.
     */
    protected synchronized String nextIdStr() {
        return String.valueOf(nextId());
    }

    /**
     * 雪花算法解析
     * @param id 雪花原始ID
     * @return 解析结果字符串
     */
    public String parseId(long id) {
        // Each lower field is cut out by shifting the higher fields off the left end, then
        // shifting right unsigned so no sign bits are pulled in; the time field needs only one
        // unsigned right shift.
        long totalBits = bitsAllocator.getTotalBits();
        long signBits = bitsAllocator.getSignBits();
        long timestampBits = bitsAllocator.getTimestampBits();
        long workerIdBits = bitsAllocator.getWorkerIdBits();
        long sequenceBits = bitsAllocator.getSequenceBits();

        // 1. << (totalBits - sequenceBits) 去掉高位,只保留低 sequenceBits bit
        // 2. >>> (totalBits - sequenceBits) 移回低位
        long sequence = (id << (totalBits - sequenceBits)) >>> (totalBits - sequenceBits);

        // 1. << (timestampBits + signBits) 取掉高 timestampBits bit, low bit 补0
        // 2. >>> (totalBits - workerIdBits) 向右移位到低 workerIdBits bit
        long workerId = (id << (timestampBits + signBits)) >>> (totalBits - workerIdBits);

        // 1. >>> (workerIdBits + sequenceBits) 取掉低 workerIdBits + sequenceBits bit
        long deltaSeconds = id >>> (workerIdBits + sequenceBits);

        Date thatTime = new Date(TimeUnit.SECONDS.toMillis(epochSeconds + deltaSeconds));
        String thatTimeStr = DateUtil.formatDateTime(thatTime);

        return StrUtil.format("{id:{},timestamp:{},workerid:{},sequence:{}}",
                id, thatTimeStr, workerId, sequence);
    }

    /**
     * 获取下一秒
     *
     * @param lastTimestamp 上次记录的时间截
     * @return 下一秒
     */
    private long getNextSecond(long lastTimestamp) {
        long timestamp = getCurrentSecond();
        // Busy-waits without sleeping until the clock passes lastTimestamp; getCurrentSecond can
        // still throw inside the loop.
        while (timestamp <= lastTimestamp) {
            timestamp = getCurrentSecond();
        }

        return timestamp;
    }

    /**
     * 获取当前时间(秒)
     *
     * @return 当前时间(秒)
     */
    private long getCurrentSecond() {
        long currentSecond = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Refuses ids once the elapsed seconds exceed what the time field can hold.
        if (currentSecond - epochSeconds > bitsAllocator.getMaxDeltaSeconds()) {
            throw new AppJpaIdException("时间位数已经用尽,拒绝生成ID,当前:" + currentSecond);
        }

        return currentSecond;
    }
}
