/*
 * Keeps a list of packet consumers, created by reflection from fixed class names when the class
 * loads, and returns the first one whose isSupport accepts a type, so list order decides between
 * consumers that accept the same type.
 */
package ces.workflow.wapi.service.consumer;

import java.util.ArrayList;
import java.util.List;

public class PacketConsumerManager {

	public static List consumers = new ArrayList();

	static {

		// One try covers every load, so if a class cannot be found, created or cast, that class
		// and every class after it stay out of the list, the earlier ones remain, and class
		// loading still completes.
		try {
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.GetFileConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.GetFileModifiedConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.GetOrganizationConsummer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.GetStructureConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.UpdateFileConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.StatusControlPacketConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.SynchronizeDataFieldTableConsumer")
							.newInstance());
			consumers
					.add((IPacketConsumer) Class
							.forName(
									"ces.workflow.core.service.consumer.GetPageConsummer")
							.newInstance());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Linear scan in list order; returns null when no consumer supports the type, for example -1
	 * at end of stream unless some consumer accepts it.
	 */
	public static IPacketConsumer getPacketConsumer(int type) {
		for (int i = 0; i < consumers.size(); i++) {
			if (((IPacketConsumer) consumers.get(i)).isSupport(type)) {
				return (IPacketConsumer) consumers.get(i);
			}
		}
		return null;
	}
}
