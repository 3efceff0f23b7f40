package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependEntryOnSuccess3 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependEntryOnSuccess3(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Item item) {
        ArrayList arrayList = this.list;
        // Index 0 receives the item and prior elements move up one, so the reply's element 0 is
        // this result.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
