package app.action2;


import functions.Action;
import kotlin.Unit;

public final class ScriptLoadTask implements Action {
   public final int kind;
   public final String script;

   public ScriptLoadTask(String script, int kind) {
      this.kind = kind;
      this.script = script;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      // Kind 0 reruns loadScript, which is how the network fetch is moved off the main thread.
      case 0:
         ScriptLoader.loadScript(this.script);
         return Unit.INSTANCE;
      default:
         // The page source (MAppFunction 源码) opens in the code page; only the key of the cached
         // text goes into the URL.
         UrlRouter.openInApp("m:code?tmp=" + UrlRouter.cacheText(this.script));
         return Unit.INSTANCE;
      }
   }
}
