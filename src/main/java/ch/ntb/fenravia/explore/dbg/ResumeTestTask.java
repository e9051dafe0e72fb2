/*
 * Timer task that, when its timer fires, resumes the given navigation test by calling its
 * resumeTest method.
 */
package ch.ntb.fenravia.explore.dbg;

import java.util.TimerTask;

class ResumeTestTask extends TimerTask
{
    @Override
    public void run()
    {
        outer.resumeTest();
    }
    
    final TestLocationListeners.NavigationTest outer;
    ResumeTestTask(TestLocationListeners.NavigationTest outer)
    {
        this.outer =  outer;
    }
    
}
