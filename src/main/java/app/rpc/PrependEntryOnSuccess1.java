package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependEntryOnSuccess1 implements Messages.ValueCallback2<Messages.Group> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependEntryOnSuccess1(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Group group) {
        ArrayList arrayList = this.list;
        // The group is inserted at index 0, ahead of existing entries, so [a, b] becomes [group,
        // a, b] before replying.
        arrayList.add(0, group);
        this.reply.reply(this.list);
    }
}
