/*
 * Maps integer codes through a shared static offset, or through a piecewise mapping over multiples
 * of a caller-given factor.
 */
package com.android.vending.licensing;

public class RCTransform
{
	static int mTrans;
	
	static void setTransform(int trans)
	{
		mTrans=trans;
	}
	static int transform(int code,int tag)
	{
		// Integer division; mTrans stays 0 until setTransform runs, so the code comes back
		// unchanged.
		return (int)(mTrans/tag)+code;
	}
	static int transformForPolicy(int code,int fun,int a,int b)
	{
		int retCode=10000;
		// Example: fun=2, code=228 gives 228/2/19=6 plus a*23; code of exactly 133, 152 or 171
		// times fun gives -10, -11, -12, anything else -13.
		if(code<=(fun*114))
		{
			retCode=(int)((code/fun)/19)+(a*23);
		}
		else
		{
			if(code==(fun*133))
			{
				retCode=-10;
			}
			else
			{
				if(code==(fun*152))
				{
					retCode=-11;
				}
				else
				{
					if(code == (fun*171))
					{
						retCode=-12;
					}
					else
					{
						retCode=-13;
					}
				}
			}
		}
		return retCode;
	}
};
