// Stand-in for the code editor library's language type (see cn.obsavan.extend.studio.coder.codeer.CodeEditor):
// the editor keeps it; the stand-in does no highlighting.
package language;

public class Language {
    public final String name;

    public Language(String name) {
        this.name = name;
    }
}
