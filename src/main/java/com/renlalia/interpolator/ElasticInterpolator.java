/*
 * Maps animation progress to elastic easing curves for Android animations. getInterpolation picks
 * one of three curve functions by the type code fixed at construction and passes them the stored
 * amplitude and period. Each curve returns exactly 0 at input 0 and 1 at input 1 or above, and
 * oscillates in between.
 */
package com.renlalia.interpolator;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	private int			type;
	private float 		amplitude;
	private float 		period;
	
	// type: 0 = in, 1 = out, 2 = in-out
	public ElasticInterpolator(int type, float amplitude, float period){
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float input) {
		float res = 0;
		// Any type other than 0, 1 or 2 leaves res at 0 for every input, so the animated value
		// never moves.
		if (type==0) res = in(input, amplitude, period);
		else if (type==1) res = out(input, amplitude, period);
		else if (type==2) res = inout(input, amplitude, period);
				
		return res;
	}
	private float in(float t, float a, float p){
		float s=0;
		if(t == 0)return 0;  
		if(t>=1)return 1;  	
		// A zero period falls back to 0.3 here and in out; inout uses 0.45 instead.
		if(p==0)p=(float) 0.3;  
		// The phase shift s makes the curve land on exactly 1 at the end. With a=1, s=p/4 gives
		// sin(-π/2)=-1, and for larger a, asin(1/a) gives -1/a; either value cancels the minus
		// sign and a.
		if(a == 0 || a<1){ 
			a = 1; 	
			s = p/4.0F; 
		}else{ 
			s = (float) (p/(2*Math.PI) * (double)Math.asin (1/a)); 
		} 
		// t is shifted to t-1 in place, so the exponential grows from 2^-10 near the start to 1 at
		// the end.
		float res = (float) -(a*(double)Math.pow(2,10*(t-=1)) * Math.sin( (((t)-s)*(2*Math.PI)/p ) )); 
		return res;
	}
	
	private float out(float t, float a, float p){
		float s = 0.0F;
		if(t == 0)return 0;  
		if(t>=1)return 1;
		if(p==0)p=(float)0.3;
		if(a == 0 || a<1) { 
			a = 1; 
			s = p/4; 
		} else s = (float) (p/(2*Math.PI) * Math.asin (1/a));
		return (float) (a*Math.pow(2,-10*t) * Math.sin( ((t)-s)*(2*Math.PI)/p ) + 1 );
	}
	private float inout(float t, float a, float p){
		float s=0.0F;
		if(t == 0)return 0;
		if(t>=1)return 1;
		if(p==0)p=0.45000002F;
		if(a == 0 || a<1){
			a = 1;
			s = p/4.0F;
			}else s = (float) (p/(2*Math.PI) * (double)Math.asin (1/a));
		// The first half is the in curve squeezed into [0, 0.5] at half height, and the second
		// half is the out curve moved into [0.5, 1]. At t=0.5 with a=1, the second branch gives
		// -1*0.5+1 = 0.5.
		if(t*2 < 1){
			return (float) (-.5*(a*Math.pow(2,10*(t=t*2-1)) * Math.sin( ((t)-s)*(2*Math.PI)/p )));
		}return (float) (a*Math.pow(2,-10*(t=t*2-1)) * Math.sin( ((t)-s)*(2*Math.PI)/p )*.5 + 1);
	}

}
