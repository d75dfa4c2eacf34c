/*
 * Chooses the expression evaluator that matches the kind of debug target. A CDI target gets an
 * MIExpression bound to the MI session of the target's launch, and a DSF target gets a
 * DsfMIExpression wrapping it. Any other target, including null, gets null.
 */
package com.fenvavio.dsfswv.mihelpers;

import com.fenvavio.debugmgr.mihelpers.IMIExpression;
import com.fenvavio.debugmgr.mihelpers.MIExpression;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.CdiSwvTarget;
import com.fenvavio.dsfswv.controller.DsfSwvTarget;

public class MIExpressionFactory
{
    /**
     * Private, so the class is only used through its static method.
     */
    private MIExpressionFactory()
    {
        
    }
    
    public static IMIExpression getMIExpression(AbstractSwvTarget target)
    {
        if (target instanceof CdiSwvTarget)
        {
            return new MIExpression(((CdiSwvTarget) target).getMISession(target.getLaunch()));
        }
        else if (target instanceof DsfSwvTarget)
        {
            return new DsfMIExpression((DsfSwvTarget) target);
        }
        else
            return null;
    }

}
