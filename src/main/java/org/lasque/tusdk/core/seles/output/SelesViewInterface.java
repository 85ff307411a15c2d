package org.lasque.tusdk.core.seles.output;

import android.opengl.GLSurfaceView;

/**
 * SelesView 接口
 *
 */
public interface SelesViewInterface
{
	/**
	 * The render-mode methods below take and return GLSurfaceView.RENDERMODE_* values.
	 */
	void setRenderer(GLSurfaceView.Renderer renderer);
	
	/**
	 * The renderer only renders 
	 * when the surface is created, or when requestRender is called. 
	 */
	void setRenderModeDirty();
	
	/**
	 * 设置渲染模式
	 * 
	 * @param renderMode <br/>
	 * GLSurfaceView.RENDERMODE_WHEN_DIRTY 当创建表面或者请求渲染时才会渲染. <br/>
	 * GLSurfaceView.RENDERMODE_CONTINUOUSLY 持续渲染
	 */
	void setRenderMode(int renderMode);
	
	/** 
	 * 获取渲染模式 
	 * 
	 * @return GLSurfaceView.RENDERMODE_* 
	 */
	int getRenderMode();
	
	/** 
	 * Request that the renderer render a frame. This method is typically 
	 * used when the render mode has been set to GLSurfaceView.RENDERMODE_WHEN_DIRTY, 
	 * so that frames are only rendered on demand. 
	 */
	void requestRender();
	
	/** 
	 * The renderer will be called continuously, no matter if changes occurred or not. 
	 */
	void setRenderModeContinuously();
	
	/** 获取每秒渲染帧数 */
	int getRendererFPS();
	
	/** 设置每秒渲染帧数 */
	void setRendererFPS(int fps);
	
	/** 恢复渲染 */
	void onResume();
	
	/** 暂停渲染 */
	void onPause();
	
	/** 判断Surface是否已经创建 */
	boolean isCreatedSurface();
}
