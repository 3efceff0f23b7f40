package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess3 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess3(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Item item) {
        // The item always lands at index 0. The caller's list is changed, because this field is
        // the same reference.
        this.list.add(0, item);
        this.reply.reply(this.list);
    }
}
