/*
 * Deferred action with two jobs, chosen by kind. Kind 0 writes name as the contents of a temp file
 * and drops url from the memory cache and from UrlRouter.tempFiles. Any other kind records a
 * history row of type 2 for url and name through LitePal. It reuses a recent matching row instead
 * of adding a duplicate.
 */
package app.action2;

import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.HistorySql;

import org.litepal.LitePal;

import functions.Action;
import kotlin.Unit;
import com.blankj.utilcode.util.FileIOUtils;

public final class HistoryUpdater implements Action {
   public final int kind;
   public final String name;
   public final String url;

   public HistoryUpdater(String url, String name, int kind) {
      this.kind = kind;
      this.url = url;
      this.name = name;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      String url = this.url;
      String name = this.name;
      switch(kind) {
      case 0:
         try {
            // url is appended directly to AppData.tmpDir to form the file path.
            FileIOUtils.writeFileFromString(AppData.tmpDir + url, name);
            com.blankj.utilcode.util.CacheMemoryStaticUtils.remove(url);
            UrlRouter.tempFiles.remove(url);
         } catch (Exception e) {
            return Unit.INSTANCE;
         }

         return Unit.INSTANCE;
      default:
         HistorySql history;
         // Reuse the latest matching entry only if it is less than a minute old
         label51: {
            // Takes the newest row with the same url and name, ordered by time descending.
            history = LitePal.where("url=? and name=?", url, name).order("time desc").findFirst(HistorySql.class);
            if (history == null) {
               history = new HistorySql();
               break label51;
            }

            // Example: for a row at 100000 ms, a call at 150000 gives 90000 ≤ 100000, so the row
            // is reused. A call at 170000 gives 110000 > 100000, so a new row is made.
            if (System.currentTimeMillis() - 60000L <= history.getTime())
               break label51;

            history = new HistorySql();
         }

         history.setName(name);
         history.setType(2);
         history.setUrl(url);
         // The time is set after the row is chosen, so a reused row moves its timestamp forward
         // and the one-minute window restarts.
         history.setTime(System.currentTimeMillis());
         history.save();
         return Unit.INSTANCE;
      }
   }
}
