/*
 * Snapshot of server metrics read from JMX, Runtime and hutool's system helpers. current() fills
 * only the figures that change over time: CPU, physical memory, JVM heap, uptime and the sample
 * time. get() starts from current() and adds JVM, host, OS and working-directory details, plus one
 * entry per file-system root. All percentages go through percent, which rounds to two decimals.
 */
package com.callevex.carbon.web.model.server;

import cn.hutool.core.date.DateUtil;
import cn.hutool.system.HostInfo;
import cn.hutool.system.JvmInfo;
import cn.hutool.system.OsInfo;
import cn.hutool.system.SystemUtil;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * 服务器信息: CPU、内存、JVM、系统、磁盘;内存单位为字节,使用率为百分比
 */
@Getter
public class ServerInfo {

    private int cpuCores;
    private double cpuUsage;

    private long memTotal;
    private long memUsed;
    private double memUsage;

    private long jvmTotal;
    private long jvmMax;
    private long jvmUsed;
    private double jvmUsage;
    private String jvmName;
    private String jvmVersion;
    private String javaHome;
    private String startTime;
    private String runTime;

    private String hostName;
    private String hostAddress;
    private String osName;
    private String osArch;
    private String userDir;

    private List<Map<String, Object>> disks;

    private Date time;

    /**
     * 完整的服务器信息
     */
    public static ServerInfo get() {
        ServerInfo info = current();
        JvmInfo jvm = SystemUtil.getJvmInfo();
        info.jvmName = jvm.getName();
        info.jvmVersion = SystemUtil.getJavaInfo().getVersion();
        info.javaHome = SystemUtil.getJavaRuntimeInfo().getHomeDir();
        info.startTime = DateUtil.formatDateTime(new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
        HostInfo host = SystemUtil.getHostInfo();
        info.hostName = host.getName();
        info.hostAddress = host.getAddress();
        OsInfo os = SystemUtil.getOsInfo();
        info.osName = os.getName();
        info.osArch = os.getArch();
        info.userDir = SystemUtil.getUserInfo().getCurrentDir();
        info.disks = new ArrayList<>();
        // Each root becomes a map of path, total, free, used and usage. For example, 500 GB total
        // and 200 GB free gives 300 GB used and usage 60.0.
        for (File root : File.listRoots()) {
            Map<String, Object> disk = new HashMap<>();
            disk.put("path", root.getAbsolutePath());
            disk.put("total", root.getTotalSpace());
            disk.put("free", root.getFreeSpace());
            disk.put("used", root.getTotalSpace() - root.getFreeSpace());
            disk.put("usage", percent(root.getTotalSpace() - root.getFreeSpace(), root.getTotalSpace()));
            info.disks.add(disk);
        }
        return info;
    }

    /**
     * 随时间变化的信息: CPU、内存、JVM内存、运行时长
     */
    public static ServerInfo current() {
        ServerInfo info = new ServerInfo();
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        info.cpuCores = os.getAvailableProcessors();
        // getSystemCpuLoad is a fraction from 0 to 1, or negative when no reading is available
        // yet, in which case it is clamped to 0. For example, 0.2345 becomes 23.45.
        info.cpuUsage = percent(Math.max(os.getSystemCpuLoad(), 0), 1);
        info.memTotal = os.getTotalPhysicalMemorySize();
        info.memUsed = info.memTotal - os.getFreePhysicalMemorySize();
        info.memUsage = percent(info.memUsed, info.memTotal);
        Runtime runtime = Runtime.getRuntime();
        info.jvmTotal = runtime.totalMemory();
        info.jvmMax = runtime.maxMemory();
        info.jvmUsed = runtime.totalMemory() - runtime.freeMemory();
        // Usage is measured against the heap currently committed, not against jvmMax.
        info.jvmUsage = percent(info.jvmUsed, info.jvmTotal);
        info.runTime = DateUtil.formatBetween(ManagementFactory.getRuntimeMXBean().getUptime());
        info.time = new Date();
        return info;
    }

    private static double percent(double part, double total) {
        // A zero or negative total gives 0 instead of dividing by zero. For example, 1 of 3 gives
        // round(3333.33) = 3333, then 33.33.
        return total <= 0 ? 0 : Math.round(part * 10000 / total) / 100.0;
    }
}
