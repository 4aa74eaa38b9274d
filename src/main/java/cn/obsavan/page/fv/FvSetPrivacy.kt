/*
 * Builds the privacy settings page as one EdListView whose rows read their starting values from
 * AppConfigUtils and Conf. Switch rows are told apart by their localized name and write changes
 * back through AppConfigUtils. Rows of type 5 and 6 are handled by ItemClick, which opens dialogs
 * for the browser identity and the fake package name. Any package name change ends with
 * showReAppTips, which can end the app's own process.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.Conf
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ToolUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class FvSetPrivacy(context: Context, attrs: AttributeSet?, defStyleAttr: Int):BasePageView(context,null){

    init {
        val listView = EdListView(getContext())
        // The switch callback gets the new state b and the row position p, and picks the setting
        // by comparing that row's name with the same resource strings used to build the rows
        // below.
        listView.nAdapter?.onSwitchChange={b,p->
            val name = listView.getList()[p].name
            if(name == App.getString(R.string.无痕模式)){
                // Incognito is handed to changeIncognitoMode as it is, with no equality check and
                // no Conf write here.
                AppConfigUtils.changeIncognitoMode(b)
            }else if(name == App.getString(R.string.启用) + "JavaScript"){
                // The three remaining switches write both the in-memory flag and Conf only when
                // the state actually differs, so repeated events with the same value store
                // nothing.
                if(AppConfigUtils.enableJavascript != b){
                    AppConfigUtils.enableJavascript = b
                    Conf.put("enableJavascript", b)
                }
            }else if(name == App.getString(R.string.支持第三方Cookie)){
                if(AppConfigUtils.enableThirdCookie != b){
                    AppConfigUtils.enableThirdCookie = b
                    Conf.put("enableThirdCookie", b)
                }
            }else if(name == App.getString(R.string.强制SSL安全检测)){
                if(AppConfigUtils.enableSSLSafeCheck != b){
                    AppConfigUtils.enableSSLSafeCheck = b
                    Conf.put("enableSSLSafeCheup", b)
                }
            }
        }
        // Row clicks go to ItemClick, which acts only on row types 5 and 6; the other rows get no
        // click action there.
        listView.nAdapter?.onItemClick = ItemClick(listView,this)
        listView.add(EdListItem(14,App.getString(R.string.无痕模式),AppConfigUtils.incognitoMode.toString()))
        listView.add(EdListItem(14,App.getString(R.string.启用) + "JavaScript",AppConfigUtils.enableJavascript.toString()))
        listView.add(EdListItem(14,App.getString(R.string.支持第三方Cookie),AppConfigUtils.enableThirdCookie.toString()))
        listView.add(EdListItem(14,App.getString(R.string.强制SSL安全检测),AppConfigUtils.enableSSLSafeCheck.toString()))

        listView.add(EdListItem(8,App.getString(R.string.手机信息伪装)))
        // The displayed name follows the stored value: below Android Q it always shows this app's
        // real package name, an empty value shows R.string.随机, "default" shows R.string.app_name,
        // and any other value is shown as stored.
        var pkn = Conf.getString("伪装包名","")
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            pkn = App.getContext().packageName
        }else if(pkn==""){
            pkn = App.getString(R.string.随机)
        }else if(pkn == "default"){
            pkn = App.getString(R.string.app_name)
        }
        listView.add(EdListItem(6,App.getString(R.string.包名),pkn))
        listView.add(EdListItem(5,App.getString(R.string.浏览器标识)))

        setView(listView)
        setName(App.getString(R.string.隐私设置))
    }

    /**
     * Finds the first UaSql row whose value column equals AppData.curUa and returns its name, or
     * R.string.默认 when no row matches.
     */
    fun getCurUaName():String{
        val sql = LitePal.where("value=?", AppData.curUa).findFirst(UaSql::class.java)
        return sql?.name ?: App.getString(R.string.默认)
    }

    private class ItemClick(val listView: EdListView, val fvSetPrivacy: FvSetPrivacy):(i:Int, item: EdListItem)->Unit{
        override fun invoke(i: Int, item: EdListItem) {
            when(item.type){
                5->{
                    // After the chosen identity is applied, the row value is read back from the
                    // database and only row i is redrawn.
                    DiaUtils.selectUa {
                        AppData.changeUa(it)
                        item.value = fvSetPrivacy.getCurUaName()
                        listView.re(i)
                    }
                }
                6 ->{
                    // The index of the chosen entry in R.array.aphone picks the action: 0 stores a
                    // fixed package name, 1 stores an empty one and shows R.string.随机, and 2 opens
                    // an input dialog.
                    DiaUtils.showList(fvSetPrivacy.context.resources.getStringArray(R.array.aphone)) {
                        when(it){
                            0 -> {//默认
                                AppConfigUtils.setFakePackageName("cn.nr19.mbrowser")
                                listView.setItemValue(i,AppConfigUtils.getFakePackageName())
                            }
                            1 -> {//随机
                                listView.setItemValue(i,App.getString(R.string.随机))
                                AppConfigUtils.setFakePackageName("")
                            }
                            2 -> {//自定
                                DiaUtils.showInput(App.getString(R.string.包名),"",AppConfigUtils.getFakePackageName(),
                                    PackageNameAction(listView,i,fvSetPrivacy)
                                )
                            }
                        }
                        // Choice 2 asks for a restart only later, from PackageNameAction, after
                        // the user has entered a name.
                        if(it==0 || it == 1)
                            fvSetPrivacy.showReAppTips()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Shows a confirm dialog and kills the current process only when the dialog reports 0.
     */
    fun showReAppTips(){
        DiaUtils.showConfirm(App.getString(R.string.伪装包名更改)){
            if(it==0){
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    /**
     * Stores the trimmed input as the fake package name; when the trimmed input is blank, the row
     * shows R.string.随机 and an empty trimmed string is stored.
     */
    class PackageNameAction(val listView: EdListView,val i_:Int,val fvSetPrivacy: FvSetPrivacy):(t:String)->Unit{
        override fun invoke(p1: String) {
            var tit=App.getString(R.string.随机)
            if(!ToolUtils.isEmpty(p1.trim())){
                tit=p1.trim()
            }
            listView.setItemValue(i_,tit)
            AppConfigUtils.setFakePackageName(p1.trim())
            fvSetPrivacy.showReAppTips()
        }
    }


    companion object {
        const val NONE=0
    }
}
