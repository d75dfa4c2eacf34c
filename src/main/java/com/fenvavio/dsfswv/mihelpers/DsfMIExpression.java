/*
 * Evaluates C expressions in a DSF debug session by sending an MI variable-create command and
 * blocking until the reply arrives. getMIVarCreateInfo builds an expression context from the
 * target's expression service and a command from the target's command factory. It then runs a
 * Query on the command control's executor, so the command is queued on that thread, and waits up
 * to the timeout. evaluateExpression, getAddressOfExpression and getSizeOfExpression return the
 * reply's value text, while getCType returns its type text.
 */
package com.fenvavio.dsfswv.mihelpers;

import com.fenvavio.debugmgr.mihelpers.IMIExpression;
import com.fenvavio.dsfswv.controller.DsfSwvTarget;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;

public class DsfMIExpression implements IMIExpression
{
    /**
     * Both formats wrap the caller's text as given, with no added parentheses: "buf" becomes
     * "&buf" or "sizeof(buf)", and "a+1" becomes "&a+1".
     */
    private static final String ADDRESS_OF_FORMAT = "&%s"; //$NON-NLS-1$
    private static final String SIZE_OF_FORMAT = "sizeof(%s)"; //$NON-NLS-1$
    
    /**
     * Longest time, in seconds, that the calling thread blocks on each variable-create reply.
     */
    private static final long TIMEOUT_SEC = 60L;
    
    /**
     * Gives every query its expression service, debug context, command factory and command
     * control.
     */
    DsfSwvTarget fTarget;
    
    public DsfMIExpression(DsfSwvTarget target)
    {
        fTarget = target;
    }

    /**
     * Returns an empty string when the reply is null. Interrupts, command failures and timeouts
     * reach the caller as MIException.
     */
    public String evaluateExpression(final String expression) throws MIException 
    {
        MIVarCreateInfo miVarCreateInfo = getMIVarCreateInfo(expression);
        String value = "";
        if (miVarCreateInfo == null) {
            return value;
        } else {
            return miVarCreateInfo.getValue();
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private MIVarCreateInfo getMIVarCreateInfo(final String expression) throws MIException
    {
        // Checked only when assertions are enabled; otherwise a missing service fails with a
        // NullPointerException on the next line.
        assert fTarget.getExpressions() != null : "No expression service found";
        
        IExpressions.IExpressionDMContext exprCtx = fTarget.getExpressions().createExpression(fTarget.getDebugContext(), expression);
        
        final ICommand command = fTarget.getCommandFactory().createMIVarCreate(exprCtx, expression);
        
        // execute runs on the executor thread, where DSF services are called, and passes the
        // query's own request monitor, so the command's result completes the query.
        final Query query = new Query<MIVarCreateInfo>() {
            @Override
            protected void execute(DataRequestMonitor<MIVarCreateInfo> rm) {
                fTarget.getCommandControl().queueCommand(command, rm);
            }
          };
          fTarget.getCommandControl().getExecutor().execute(query);
          
          // wait for dsf thread to finish creating variable
          MIVarCreateInfo miVarCreateInfo = null;
          try {
              // Interrupt, command failure and timeout each become an MIException; for a failure
              // the message carries the cause.
              miVarCreateInfo = (MIVarCreateInfo) query.get(TIMEOUT_SEC, TimeUnit.SECONDS);
          } catch (InterruptedException e1) {
              throw new MIException("Interupted while creating variable in gdb");
          } catch (ExecutionException e1) {
              throw new MIException("Exception occured : " + e1.getCause());
          } catch (TimeoutException e1) {
              throw new MIException("Timed out waiting for variable");
          }
          
          return miVarCreateInfo;
    }

    /**
     * Evaluates "&expression", so the result is the value text the debugger reports for that
     * address expression.
     */
    public String getAddressOfExpression(String expression) throws MIException {
        return evaluateExpression(String.format(ADDRESS_OF_FORMAT, expression));
    }
    
    /**
     * Returns null both when the query throws and when it yields no info, because the exception is
     * swallowed; callers cannot tell the two cases apart.
     */
    public String getCType(String expression)
    {
        MIVarCreateInfo info = null;
        try
        {
            info = getMIVarCreateInfo(expression);
        }
        catch (MIException e)
        {
        }
        
        if (info == null)
            return null;
        
        return info.getType();
    }

    /**
     * Evaluates "sizeof(expression)" and returns the reported value text.
     */
    public String getSizeOfExpression(String expression) throws MIException
    {
        return evaluateExpression(String.format(SIZE_OF_FORMAT, expression));
    }


}
