/*
 * Request for job_manager_abort, with no parameters beyond the command name passed to RequestBase.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//
// abort the running jobs
//
public class CmdAbortJobManagerJobs_Request extends RequestBase {

    public CmdAbortJobManagerJobs_Request() { super("job_manager_abort"); }

    }
