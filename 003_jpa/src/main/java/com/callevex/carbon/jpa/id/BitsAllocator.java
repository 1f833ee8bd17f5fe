/*
 * Packs a timestamp delta, a worker id and a sequence into one 64-bit long, placing the fields
 * from the low end, and combines them by shifting and OR-ing. The constructor takes the three bit
 * widths and derives the two shifts, the largest timestamp delta, the largest sequence, and how
 * many top bits are left unused.
 */
package com.callevex.carbon.jpa.id;

/**
 * 64位ID的位分配器: 高位(符号位及未分配的位) | 时间戳(秒) | 机器标识 | 秒内序列
 * <p>
 * 时间戳、机器标识、序列依次紧贴在低位,未分配的高位都为0,
 * 所以signBits是64位中时间戳以上的全部位数,AppId.parseId按此移位解析。
 */
public class BitsAllocator {

    /**
     * 1 << 6 is 64, the number of bits in a long.
     */
    public static final int TOTAL_BITS = 1 << 6;

    private final int signBits;
    private final int timestampBits;
    private final int workerIdBits;
    private final int sequenceBits;

    private final long maxDeltaSeconds;
    private final long maxSequence;

    private final int timestampShift;
    private final int workerIdShift;

    public BitsAllocator(int timestampBits, int workerIdBits, int sequenceBits) {
        int allocateTotalBits = timestampBits + workerIdBits + sequenceBits;
        // The sum must stay below 64 so at least one top bit is left over as signBits, which keeps
        // the sign bit zero when every field is in range.
        if (allocateTotalBits >= TOTAL_BITS) {
            throw new IllegalArgumentException("分配的位数必须小于" + TOTAL_BITS);
        }
        this.signBits = TOTAL_BITS - allocateTotalBits;
        this.timestampBits = timestampBits;
        this.workerIdBits = workerIdBits;
        this.sequenceBits = sequenceBits;

        // ~(-1L << n) gives n low one-bits; for 13 sequence bits that is 8191.
        this.maxDeltaSeconds = ~(-1L << timestampBits);
        this.maxSequence = ~(-1L << sequenceBits);

        // With 10 worker bits and 13 sequence bits, the worker id starts at bit 13 and the
        // timestamp at bit 23.
        this.timestampShift = workerIdBits + sequenceBits;
        this.workerIdShift = sequenceBits;
    }

    /**
     * 按位组合出ID
     */
    public long allocate(long deltaSeconds, long workerId, long sequence) {
        // Nothing is masked here, so callers must keep deltaSeconds within getMaxDeltaSeconds,
        // workerId within workerIdBits and sequence within getMaxSequence, or the fields overlap.
        return (deltaSeconds << timestampShift) | (workerId << workerIdShift) | sequence;
    }

    public int getTotalBits() {
        return TOTAL_BITS;
    }

    public int getSignBits() {
        return signBits;
    }

    public int getTimestampBits() {
        return timestampBits;
    }

    public int getWorkerIdBits() {
        return workerIdBits;
    }

    public int getSequenceBits() {
        return sequenceBits;
    }

    public long getMaxDeltaSeconds() {
        return maxDeltaSeconds;
    }

    public long getMaxSequence() {
        return maxSequence;
    }
}
