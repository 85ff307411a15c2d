/*
 * Smooths skin by chaining a bilateral Gaussian blur, an inner two-input shader filter and a
 * sharpen filter into one filter group. The source frame feeds both the blur and the inner filter,
 * the blurred frame enters the inner filter's second input, and the inner filter's output is
 * sharpened to give the group's result. Each outer setter stores its value and forwards it to the
 * one stage that uses it. initParams publishes these values under string keys, and submitFilterArg
 * maps the same keys back to the setters.
 */
package org.lasque.tusdk.core.seles.tusdk.filters.skins;

import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.filters.SelesFilterGroup;
import org.lasque.tusdk.core.seles.filters.SelesTwoInputFilter;
import org.lasque.tusdk.core.seles.filters.image.SelesSharpenFilter;
import org.lasque.tusdk.core.seles.tusdk.filters.base.TuSDKGaussianBilateralFilter;

/**
 * 用途：磨皮效果滤镜
 *
 */
public class TuSDKSkinZBuffingFilter extends SelesFilterGroup implements SelesParameters.FilterParameterInterface
{
	/**混合强度*/
	private float intensity;
	/**锐化*/
	private float sharpness;
	/**选取模糊强度*/
	private float mix;
	/**模糊半径*/
	private float blurSize;
	/**磨皮强度*/
	private float grinding;
	/**对比度*/
	private float contrast;
	/**饱和度*/
	private float saturation;
	/**暗部*/
	private float shadows;
	/**色温*/
	private float temperature;


	/**双边高斯模糊滤镜*/
	private TuSDKGaussianBilateralFilter blurFilter;
	/**磨皮滤镜*/
	private _TuSDKSkinZBuffingFilter skinFilter;
	/**锐化滤镜*/
	private SelesSharpenFilter sharpenFilter;


	/**
	 * Builds the blur → inner → sharpen chain, then applies the group's defaults through the
	 * setters.
	 */
	public TuSDKSkinZBuffingFilter()
	{
		blurFilter = new TuSDKGaussianBilateralFilter();
		this.addFilter(blurFilter);
		skinFilter = new _TuSDKSkinZBuffingFilter();
		this.addFilter(skinFilter);
		sharpenFilter = new SelesSharpenFilter();
		this.addFilter(sharpenFilter);
		
		// Index 1 makes the blurred frame the inner filter's second texture, while
		// setInitialFilters below also hands it the unblurred source.
		blurFilter.addTarget(skinFilter,1);
		skinFilter.addTarget(sharpenFilter);

		this.setInitialFilters(blurFilter,skinFilter);
		this.setTerminalFilter(sharpenFilter);

		// Defaults must come after the child filters exist, because every setter forwards to one
		// of them. They override the inner filter's own constructor defaults, for example
		// intensity 1 becomes 0.5 and mix 0.5 becomes 0.2.
		setBlurSize(4.0f);
		setIntensity(0.5f);
		setGrinding(3.0f);
		setMix(0.2f);
		setContrast(1.0f);
		setSharpness(0.5f);
		setSaturation(1.0f);
		setShadows(0.15f);
		setTemperature(5000);
	}

	/**
	 * 模糊半径
	 * @return
	 */
	public float getBlurSize()
	{
		return blurSize;
	}

	public float getContrast()
	{
		return contrast;
	}
	
	public float getGrinding()
	{
		return grinding;
	}

	public float getIntensity()
	{
		return intensity;
	}

	public float getMix()
	{
		return mix;
	}

	public float getSaturation()
	{
		return saturation;
	}

	public float getShadows()
	{
		return shadows;
	}

	public float getSharpness()
	{
		return sharpness;
	}

	public float getTemperature()
	{
		return temperature;
	}
	
	@Override
	protected SelesParameters initParams(SelesParameters mem)
	{
		mem = super.initParams(mem);
		// Key names must match submitFilterArg exactly: "blurWeight" carries intensity,
		// "smoothing" carries grinding and "mixied" carries mix. blurWeight, mixied and shadows
		// are appended without explicit bounds.
		mem.appendFloatArg("blurWeight", intensity);
		mem.appendFloatArg("smoothing", grinding, 0, 10);
		mem.appendFloatArg("blurSize", blurSize, 0, 10);
		mem.appendFloatArg("sharpness", sharpness, 0, 4);
		mem.appendFloatArg("contrast", contrast, 0, 4);
		mem.appendFloatArg("saturation", saturation, 0, 2);
		// The temperature range is 3500–7500, around the neutral value 5000 used in
		// setTemperature.
		mem.appendFloatArg("temperature", temperature, 3500, 7500);
		mem.appendFloatArg("mixied", mix);
		mem.appendFloatArg("shadows", shadows);
		return mem;
	}

	public void setBlurSize(float blurSize)
	{
		this.blurSize = blurSize;
		blurFilter.setBlurSize(blurSize);
	}

	public void setContrast(float contrast)
	{
		this.contrast = contrast;
		skinFilter.setContrast(contrast);
	}
	
	public void setGrinding(float grinding)
	{
		this.grinding = grinding;
		// Grinding does not reach the inner shader; it becomes the blur's distance normalization
		// factor.
		blurFilter.setDistanceNormalizationFactor(grinding);
	}

	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
		skinFilter.setIntensity(intensity);
	}
	
	public void setMix(float mix)
	{
		this.mix = mix;
		skinFilter.setMix(mix);
	}
	
	public void setSaturation(float saturation)
	{
		this.saturation = saturation;
		skinFilter.setSaturation(saturation);
	}

	public void setShadows(float shadows)
	{
		this.shadows = shadows;
		skinFilter.setShadows(shadows);
	}

	public void setSharpness(float sharpness)
	{
		this.sharpness = sharpness;
		sharpenFilter.setSharpness(sharpness);
	}

	public void setTemperature(float temperature)
	{
		this.temperature = temperature;
		skinFilter.setTemperature(temperature);
	}
	
	@Override
	protected void submitFilterArg(SelesParameters.FilterArg arg)
	{
		// A null arg or an unrecognised key is ignored without any change.
		if(null != arg)
		{
			if(arg.equalsKey("blurSize"))
			{
				setBlurSize(arg.getValue());	
			}
			else if(arg.equalsKey("blurWeight"))
			{
				setIntensity(arg.getValue());
			}
			else if(arg.equalsKey("smoothing"))
			{
				setGrinding(arg.getValue());
			}
			else if (arg.equalsKey("mixied")) 
			{
				setMix(arg.getValue());
			}
			else if(arg.equalsKey("contrast"))
			{
				setContrast(arg.getValue());
			}
			else if(arg.equalsKey("sharpness"))
			{
				setSharpness(arg.getValue());
			}
			else if(arg.equalsKey("saturation"))
			{
				setSaturation(arg.getValue());
			}
			else if(arg.equalsKey("shadows"))
			{
				setShadows(arg.getValue());
			}
			else if(arg.equalsKey("temperature"))
			{
				setTemperature(arg.getValue());
			}
		}
	}

	/**
	 * 磨皮效果
	 */
	private static class _TuSDKSkinZBuffingFilter extends SelesTwoInputFilter
	{
		//blend intensity,0 means source image, 1 means smooth image only, (0, 1) means blend results
		//参数(调用 setIntensity 修改) 磨皮程度: 0~1
		private int intensityLocation;
		//0 means emphasisScale image, 1 means with smoothing image only, (0, 1) means mixture results
		//参数(调用 setMix 修改) 选取模糊强度: 0~0.5
		private int mixLocation;
		//参数(调用 setContrast 修改) 对比度: 0~4
		private int contrastLocation;
		//参数(调用 setSaturation 修改) 饱和度: 0~2
		private int saturationLocation;
		//参数(调用 setShadows 修改) 暗部: 0~0.4
		private int shadowsLocation;
		//参数(调用 setTemperature 修改) 色温: 一般在 4000-7000之间
		private int temperatureLocation;

		/**
		 * These are cached copies of the uniform values, so they can be re-sent once the GL
		 * program exists.
		 */
		private float intensity;
		private float mix;
		private float contrast;
		private float saturation;
		private float shadows;
		private float temperature;

		public _TuSDKSkinZBuffingFilter()
		{
			super("-szbf1");
			
 			// Values set here are only cached in effect. onInitOnGLThread re-applies them after
 			// the uniform locations are looked up.
 			setIntensity(1f);
 			setMix(0.5f);
			setContrast(1.0f);
			setSaturation(1);
			setShadows(0);
			setTemperature(5000);
		}
		
		@Override
		protected void onInitOnGLThread()
		{
			super.onInitOnGLThread();
			// Uniform names differ from the Java names: intensity drives "usmIntensity" and mix
			// drives "mixturePercent".
			intensityLocation = mFilterProgram.uniformIndex("usmIntensity");
			mixLocation = mFilterProgram.uniformIndex("mixturePercent");
			contrastLocation = mFilterProgram.uniformIndex("contrast");
			saturationLocation = mFilterProgram.uniformIndex("saturation");
			shadowsLocation = mFilterProgram.uniformIndex("shadows");
			temperatureLocation = mFilterProgram.uniformIndex("temperature");

			// Re-sending the cached values after the location lookup lets any value set before GL
			// init, including the group's defaults, reach the shader.
			setIntensity(intensity);
			setMix(mix);
			setContrast(contrast);
			setSaturation(saturation);
			setShadows(shadows);
			setTemperature(temperature);
		}
		
		/**
		 * 参数取值(0-4, 默认1.0，1不变)
		 * @param contrast
		 */
		public void setContrast(float contrast)
		{
			this.contrast = contrast;
			setFloat(contrast, contrastLocation, mFilterProgram);
		}

		
		/**
		 * 参数取值(0-1, 默认1.0)
		 * @param intensity
		 */
		public void setIntensity(float intensity)
		{
			this.intensity = intensity;
			setFloat(intensity, intensityLocation, mFilterProgram);
		}
		
		/**
		 * 参数取值(0-0.5，默认0.5，0.5时不变)
		 * @param mix
		 */
		public void setMix(float mix)
		{
			this.mix = mix;
			setFloat(mix, mixLocation, mFilterProgram);
		}

		
		/**
		 * 参数取值(0-2, 0是灰度)
		 * @param saturation
		 */
		public void setSaturation(float saturation)
		{
			this.saturation = saturation;
			setFloat(saturation, saturationLocation, mFilterProgram);
		}
		
		/**
		 * 参数取值(0-0.4)
		 * @param shadows
		 */
		public void setShadows(float shadows)
		{
			this.shadows = shadows;
			setFloat(shadows, shadowsLocation, mFilterProgram);
		}
		
		/**
		 * 一般在4000-7000 之间
		 * @param temperature
		 */
		public void setTemperature(float temperature)
		{
			// The raw value is cached rather than t, so re-applying it in onInitOnGLThread
			// recomputes the same offset.
			this.temperature = temperature;
			float t;
			// The shader receives an offset from 5000 rather than the raw value, with a steeper
			// slope below 5000. For example, 4000 gives 0.0004 × −1000 = −0.4, 7000 gives 0.00006
			// × 2000 = 0.12, and 5000 gives 0.
			if(temperature < 5000)
			{
				t = (float) (0.0004 * (temperature - 5000.0));
			}
			else
			{
				t = (float) (0.00006 * (temperature - 5000.0));
			}
			setFloat(t, temperatureLocation, this.mFilterProgram);
		}
	}

}
