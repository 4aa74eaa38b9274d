package cn.obsavan.extend.studio.mk._list.LieBiao

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.nr19.jian.`object`.EON
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.mbrowser.R
import com.chad.library.adapter.base.BaseViewHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListImageAdapterTest {

    /** With only a width set, an extension's res:// image is still loaded, from its file. */
    @Test
    fun widthOnlyLoadsTheLocalImage() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = ListImageAdapter(0, ArrayList()).apply { appId = 7; imageWidth = 100 }
        RecyclerView(context).adapter = adapter
        val img = ImageView(context).apply { id = R.id.img }
        val row = FrameLayout(context).apply { addView(img, 100, 100) }
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", "res://a.png") }))
        val request = img.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertTrue(request.toString(), request.toString().contains("model=file://") && request.toString().contains("/res/a.png"))
    }
}
