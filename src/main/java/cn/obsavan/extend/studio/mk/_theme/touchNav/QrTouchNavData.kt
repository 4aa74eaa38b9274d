/*
 * Builds a touch-navigation preview. setStyle inflates a button layout into frameContent, pads
 * datas so each button has an EONNode, tags each button with its index, and attaches listeners.
 * datas is indexed by button position and is shared with the action callbacks, which edit a node
 * and then call refreshButton, or reorder the list and then call refreshAllButtons. onNavClick and
 * NavMoveAction read the position tags, so setStyle must run first. onNavClick highlights a button
 * and fills frameAttr with its editors, and resetSelection undoes both.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.TintUtils
import cn.obsavan.toolutils.view.setup.SetupUtils
import cn.wellalix.widget.elemDebug.ElemDebugClickListener
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode
import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ViewConstructor")
class QrTouchNavData(context: Context,val listener:EditorListener) : FrameLayout(context) {

    /**内容框*/
    var frameContent:FrameLayout
    var frameAttr:LinearLayout

    /**
     * Holds the index of the selected button. resetSelection sets it to -1 for none, so the next
     * click on any button selects that button.
     */
    var curSelect = 0

    /**
     * Holds one node per button in display order. setStyle keeps at least one more entry than
     * there are buttons.
     */
    val datas = ArrayList<EONNode>()

    init {
        inflate(context, R.layout.kz_mk_touchnav_r_data,this)

        frameContent = findViewById(R.id.frameContent)
        frameAttr = findViewById(R.id.frameAttr)

    }

    /**
     * Clears the highlight on up to five buttons. Each v1 to v5 image that is found is tinted
     * white and its v{n}x marker is hidden. Ids missing from the current layout are skipped.
     */
    fun resetSelection(){
        curSelect = -1
        frameAttr.visibility = View.GONE
        for (x in 1..5){
            val view = frameContent.findViewById<View>(context.resources.getIdentifier("v${x}","id",context.packageName))
            if(view is ImageView){
                TintUtils.tint(ColorUtils.getColor(android.R.color.white),view)
                frameContent.findViewById<View>(context.resources.getIdentifier("v${x}x","id",context.packageName))?.visibility = View.GONE
                view.requestLayout()
            }
        }
    }

    /**
     * i is zero-based while view ids start at v1, so i = 0 updates v1. The icon is reloaded only
     * when the node has a 图标 value. The size defaults to 15 dp and sets both width and height.
     */
    fun refreshButton(i:Int){
        val view = findViewById<ImageView>(context.resources.getIdentifier("v${i+1}", "id", context.packageName))
        val node = datas[i]
        val str = node.getStr("图标")
        if(str != null){
            Widget.loadImage(context,view,str,true)
        }
        val imgSize = node.int_("图标大小",15)

        view.layoutParams.width = DisplayUtils.dpToPx(imgSize)
        view.layoutParams.height = DisplayUtils.dpToPx(imgSize)
        view.requestLayout()
    }


    /**
     * Retags each button with its index and appends default nodes when datas is short, so 5
     * buttons and 3 nodes adds 2 nodes. It then redraws every button.
     */
    fun refreshAllButtons(){
        val allBtn:List<View> = getAllBtn()
        for (i in allBtn.indices){
            allBtn[i].setTag(R.id.POSITION,i)
            if(datas.size < i+1){
                datas.add(EONNode("{图标:\"img:qm\",操作:''}"))
            }
            refreshButton(i)
        }
    }

    /**
     * Stops at the first id the layout lacks, so the list length is the button count of the
     * current style.
     */
    fun getAllBtn():List<View>{
        val idArr:Array<Int> = arrayOf(R.id.v1s,R.id.v2s,R.id.v3s,R.id.v4s,R.id.v5s)
        val idList = idArr.toList()
        val btnList = ArrayList<View>()
        for(i in idList.indices){
            val idd = idList[i]
            val view = frameContent.findViewById<View>(idd) ?: break
            btnList.add(view)
        }
        return btnList
    }

    //设置样式
    fun setStyle(fn:String){
        frameContent.removeAllViews()
        // Unknown style codes fall back to the a1 layout.
        val layout = when(fn){
            "A3" -> R.layout.kz_mk_nav2_a3
            "A5" -> R.layout.kz_mk_nav2_a5
            "R2" -> R.layout.kz_mk_nav2_r2
            "L2" -> R.layout.kz_mk_nav2_l2
            else -> R.layout.kz_mk_nav2_a1
        }
        frameContent.addView(inflate(context,layout,null))

        val btns = getAllBtn()

        //补足数据，使数据条数多于按钮数
        while (true){
            if(datas.size > btns.size){
                break
            }
            datas.add(EONNode("{图标:\"img:qm\",操作:''}"))
        }
        for(i in btns.indices){
            btns[i].setTag(R.id.POSITION,i)
            btns[i].setOnClickListener(ElemDebugClickListener(this,4))
            btns[i].setOnLongClickListener(NavLongClickListener(this,btns))
        }
        refreshAllButtons()

        resetSelection()


    }


    companion object{

        //点击按钮：再次点击已选中的按钮则取消选中，否则选中并显示其属性编辑
        @JvmStatic
        fun onNavClick(data:QrTouchNavData,view:View){
            fun getPosition():Int{
                return view.getTag(R.id.POSITION) as Int
            }

            val position = getPosition()
            // Clicking the selected button again deselects it. Any other click first clears the
            // old highlight and then marks the new button.
            if(position == data.curSelect){
                data.resetSelection()
            }else{
                data.resetSelection()
                data.curSelect = position
                data.frameAttr.visibility = View.VISIBLE
                data.frameContent.requestLayout()
                val view_bg = data.frameContent.findViewById<View>(data.context.resources.getIdentifier("v${position+1}", "id", data.context.packageName))
                if(view_bg is ImageView){
                    TintUtils.tint(ColorUtils.getColor(R.color.select),view_bg)
                    data.frameContent.findViewById<View>(data.context.resources.getIdentifier("v${position+1}x","id",data.context.packageName))?.visibility = View.VISIBLE
                }

                // The panel is rebuilt on each selection and is bound to this button's node and
                // position.
                data.frameAttr.removeAllViews()
                val node = data.datas[position]
                val setup = SetupUtils()
                setup.context = data.context
                setup.parent = data.frameAttr
                setup.addSpace()

                val imgPath = node.str("图标","")
                val btnImg = setup.addImage("图标",imgPath)
                btnImg.setOnClickListener(ParserListener(data,imgPath,node,btnImg,position))

                val imgSize = node.int_("图标大小",15)
                // The bar value is the size minus 5. A stored 15 starts the bar at 10, and a bar
                // value of 20 stores and shows 25.
                setup.addSeekBar("图标大小",imgSize.toString(), imgSize-5, 40, {it, textView ->
                    val newSize = it +5
                    textView.text = newSize.toString()
                    node.put("图标大小",NumNode(newSize))
                    data.refreshButton(position)
                }, null)


                setup.addSpace()
                val operNode = node.get("操作")
                // Only an E3Node value is shown. Any other or missing 操作 node shows empty text.
                val operStr = if(operNode is E3Node) operNode.value else ""
                val btnOper = setup.addText("选中操作", operStr)
                btnOper.setOnClickListener(OperationClickListener(btnOper,node,data,position))



            }

        }
    }







}
