// Stand-in for the outside client library's data: the outcome of a transaction on a node.
package com.jallabex.dto;

import com.brivovex.stream.DataStreamSerializable;
import com.brivovex.stream.SafeDataInputStream;
import com.brivovex.stream.SafeDataOutputStream;
import java.util.ArrayList;
import java.util.List;

/** An executed transaction or event: the failure cause is empty when it succeeded. */
public record ExecutedTransaction(
    String identifier, boolean succeeded, String failureCause, List<String> spawnedEvents)
    implements DataStreamSerializable {

  /**
   * Reads an executed transaction.
   *
   * @param in the stream
   * @return the executed transaction
   */
  public static ExecutedTransaction read(SafeDataInputStream in) {
    String identifier = in.readString();
    boolean succeeded = in.readBoolean();
    String failureCause = in.readString();
    List<String> events = new ArrayList<>();
    for (int count = in.readInt(); count > 0; count--) {
      events.add(in.readString());
    }
    return new ExecutedTransaction(identifier, succeeded, failureCause, events);
  }

  @Override
  public void write(SafeDataOutputStream out) {
    out.writeString(identifier);
    out.writeBoolean(succeeded);
    out.writeString(failureCause);
    out.writeInt(spawnedEvents.size());
    spawnedEvents.forEach(out::writeString);
  }
}
