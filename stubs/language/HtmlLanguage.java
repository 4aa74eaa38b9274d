// Stand-in for the code editor library's language (see cn.obsavan.extend.studio.coder.codeer.CodeEditor).
package language;

public class HtmlLanguage extends Language {
    public HtmlLanguage() {
        super("Html");
    }
}
