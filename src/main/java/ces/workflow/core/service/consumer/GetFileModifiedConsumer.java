/*
 * Answers the last-modified time, in milliseconds as decimal text, of a file named relative to the
 * definition repository's path. A name that is not a regular file fails the request.
 */
package ces.workflow.core.service.consumer;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.service.IPacket;

import java.io.File;

/**
 * REQ_GETFILEMTIME (a file name): the definition file's last-modified time, in milliseconds.
 */
public class GetFileModifiedConsumer extends AbstractConsumer {
	public GetFileModifiedConsumer() {
		super(IPacket.REQ_GETFILEMTIME, 1);
	}

	protected String answer(String[] args) throws Exception {
		File file = new File(Coflow.getDefineManager().getRepositoryPath(), args[0]);
		if (!file.isFile()) {
			throw new IllegalArgumentException("没有流程定义文件: " + args[0]);
		}
		return String.valueOf(file.lastModified());
	}
}
