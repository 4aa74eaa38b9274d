/*
 * A Runnable wrapper that calls 火狐扩展备份.runBackup on whatever thread runs it.
 */
package cn.obsavan.gecko;

public final class BackupTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        火狐扩展备份.runBackup();
    }
}
