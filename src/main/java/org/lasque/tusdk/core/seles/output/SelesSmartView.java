/*
 * Draws the input texture into a sub-rectangle of the view, given in normalized 0–1 view
 * coordinates, and paints everything outside it with a background color. initView sets the
 * fragment shader and a full-view default rectangle. onInitOnGLThread caches the three uniform
 * locations. recalculateViewGeometry and the setters then write aspect ratio, region and color
 * through those locations. setDisplayRect and setBackgroundColor queue their GL work with
 * runOnDraw instead of calling GL on the caller's thread.
 */
package org.lasque.tusdk.core.seles.output;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.AttributeSet;

import java.nio.FloatBuffer;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.RectHelper;

/**
 * Seles 视图
 * 
 * @member 增加宽高比率区域属性
 */
public class SelesSmartView extends SelesBaseView 
{
	/**
	 * 初始化 Seles 视图
	 * 
	 * @param context 安卓上下文
	 */
	public SelesSmartView(Context context) 
	{
		super(context);
	}
	
	/**
	 * 初始化 Seles 视图
	 * 
	 * @param context 安卓上下文
	 * @param attrs 属性
	 */
	public SelesSmartView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * 初始化 Seles 视图
	 * 
	 * @param context 安卓上下文
	 * @param attrs 属性
	 * @param defStyle 样式
	 */
	public SelesSmartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/** 当前矩形 */
	private RectF displayRect;
	
	/** 当前矩形 */
	public RectF getDisplayRect()
	{
		return displayRect;
	}
	
	/** 宽高比率区域 */
	private int aspectRatioLocation;
	
	/** 单独绘制区域 */
	private int aspectRegionLocation;
	
	/** 填充区域背景颜色 */
	private int backgroundColorLocation;
	
	@Override
	protected void initView(Context context, AttributeSet attrs)
	{
		// The default region (0,0,1,1) covers the whole view, so before setDisplayRect is called
		// no pixel gets the background color.
		displayRect = new RectF(0, 0, 1, 1);
		// Fragments outside aspectRegion get backgroundColor. Inside, the coordinate becomes ratio
		// * (coord - region.xy) / region.zw, e.g. region (0.25,0,0.5,1), ratio 1, x
		// 0.5 gives 0.5.
		String displayFragmentShaderString = "precision highp float;"
			    + "varying highp vec2 textureCoordinate;"
			    + "uniform sampler2D inputImageTexture;"
			    + "uniform highp vec2 aspectRatio;"
			    + "uniform highp vec4 aspectRegion;"
			    + "uniform highp vec4 backgroundColor;"
			    + "highp vec2 handleCorpCoord(highp vec2 coord, highp vec2 ratio, highp vec4 region)"
			    + "{"
			    + "     highp vec2 rCoord = (coord - region.xy) / region.zw;"
			    + "     return ratio * rCoord;"
			    + "}"
			    + "void main()"
			    + "{"
			    + "     highp vec4 fColor = backgroundColor;"
			    + "     if(any(lessThan(textureCoordinate, aspectRegion.xy)) || any(lessThan(aspectRegion.xy + aspectRegion.zw, textureCoordinate)))"
			    + "     {"
			    + "         fColor = backgroundColor;"
			    + "     }else{"
			    + "         fColor = texture2D(inputImageTexture, handleCorpCoord(textureCoordinate, aspectRatio, aspectRegion));"
			    + "     }"
			    + "     gl_FragColor = fColor;"
			    + "}";
		
		setShader(displayFragmentShaderString);
		
		super.initView(context, attrs);
	}
	
	@Override
	protected void onInitOnGLThread()
	{
		super.onInitOnGLThread();
		
		// These locations are read from mDisplayProgram, which is only used after
		// super.onInitOnGLThread. recalculateViewGeometry and the background-color runnable both
		// write through them.
		aspectRatioLocation = mDisplayProgram.uniformIndex("aspectRatio");
		aspectRegionLocation = mDisplayProgram.uniformIndex("aspectRegion");
		backgroundColorLocation = mDisplayProgram.uniformIndex("backgroundColor");
	}
	
	@Override
	protected void recalculateViewGeometry()
	{
		TuSdkSize viewSize = mSizeInPixels.copy();
		// Only the displayed part of the view is measured: a 1000x800 view with a rect 0.5 wide
		// and 1 high gives viewSize 500x800.
		viewSize.width = (int)(viewSize.width * displayRect.width()); 
		viewSize.height = (int)(viewSize.height * displayRect.height());
		Rect maxRect = RectHelper.makeRectWithAspectRatioInsideRect(viewSize, new Rect(0, 0, mInputImageSize.width, mInputImageSize.height));
		// Dividing by the input size turns the rect into texture fractions: a 500x800 maxRect in a
		// 1000x800 input gives aspectRatio (0.5, 1), which the shader multiplies into the
		// region-relative coordinate.
		float[] aspectRatio = new float[]{maxRect.width() / (float) mInputImageSize.width, maxRect.height() / (float) mInputImageSize.height};
		// The order is left, top, width, height, because the shader reads the offset from
		// region.xy and the size from region.zw.
		float[] aspectRegion = new float[]{displayRect.left, displayRect.top, displayRect.width(), displayRect.height()};
		
		// glUniform writes to the program currently in use, so the display program is activated
		// before both uploads.
		SelesContext.setActiveShaderProgram(mDisplayProgram);
		GLES20.glUniform2fv(aspectRatioLocation, 1, aspectRatio, 0);
		GLES20.glUniform4fv(aspectRegionLocation, 1, FloatBuffer.wrap(aspectRegion));
	}
	
	@Override
	public void setBackgroundColor(final float red, final float green, final float blue, final float alpha) 
	{
		super.setBackgroundColor(red, green, blue, alpha);
		
		// The uniform upload is queued with runOnDraw rather than issued here, since it needs the
		// GL context and the cached location.
		runOnDraw(new Runnable(){
			@Override
			public void run() 
			{
				float[] defaultColor = new float[]{red, green, blue, alpha};
				SelesContext.setActiveShaderProgram(mDisplayProgram);
				GLES20.glUniform4fv(backgroundColorLocation, 1, FloatBuffer.wrap(defaultColor));
			}
		});
	}
	
	/** 设置显示矩形 */
	public void setDisplayRect(RectF region)
	{
		// A null region is ignored, so the previous rectangle and uniforms stay in effect.
		if(region == null) return;
		
		// The caller's RectF is stored by reference, so later changes to it are picked up at the
		// next recalculation.
		this.displayRect = region;
		runOnDraw(new Runnable(){
			@Override
			public void run() 
			{
				recalculateViewGeometry();
			}
		});
	}
}
