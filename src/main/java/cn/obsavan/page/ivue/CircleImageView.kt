/*
 * Draws the image as a circle inside a square view. onMeasure shrinks the view to its smaller
 * measured side and stores half of it in radius. onDraw uses radius to scale a clamped bitmap
 * shader so the bitmap's shorter side spans the diameter, then paints a circle centred at (radius,
 * radius). Any exception while drawing is logged and the view switches to an error image.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import cn.obsavan.mbrowser.R

open class CircleImageView(context: Context?, attrs: AttributeSet?) : androidx.appcompat.widget.AppCompatImageView(context!!, attrs) {
    var paint:Paint? = null
    var radius=0
    var scale=0f
    override fun onDraw(canvas: Canvas) {
        try{
            // super.onDraw is never called, so only the circle is painted, and a missing drawable
            // leaves the view blank.
            if (drawable == null) {
                return
            }
            paint = Paint()
            // Non-bitmap drawables are rendered into a new ARGB bitmap at their intrinsic size. A
            // zero width or height ends drawing with nothing painted.
            val bitmap=when(val d=drawable){
                is BitmapDrawable->d.bitmap
                else->{
                    val w=d.intrinsicWidth
                    val h=d.intrinsicHeight
                    if(w==0||h==0){
                        null
                    }else{
                        val b= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        d.apply {
                            setBounds(0, 0, w, h);
                        }.draw(Canvas(b))
                        b
                    }
                }
            }?:return
            val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Radius 50 and a 200x400 bitmap give scale 100/200 = 0.5, so the 200-pixel side
            // covers the 100-pixel diameter. The shader is anchored at the top-left, so the longer
            // side is cut off past the circle.
            scale = radius * 2f / Math.min(bitmap.height, bitmap.width)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            bitmapShader.setLocalMatrix(matrix)
            paint!!.shader = bitmapShader
            canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), paint!!)
        }catch (e:Exception){
            e.printStackTrace()
            setImageResource(R.mipmap.pic_error)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        val h = measuredHeight
        // A 300x200 measure becomes 200x200 with radius 100. An odd side such as 201 still gives
        // radius 100.
        val r=Math.min(w, h)
        radius = r/2
        setMeasuredDimension(r, r)
    }
}
