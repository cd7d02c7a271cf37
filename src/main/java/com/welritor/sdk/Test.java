/*
 * Returns fixed results and ignores its arguments. getFloatarray(3) gives {4, 5}.
 */
package com.welritor.sdk;

public class Test
{


 static public void MyTestGC()
 {
 }
    public int getIndTest(int src)
    {
        return 55;
    }

   public boolean getBoolTest(int src)
   {
        return false;
   }

    public float[] getFloatarray(int srcLen)
    {

        return new float[]{srcLen+1,srcLen+2};
    }
}
