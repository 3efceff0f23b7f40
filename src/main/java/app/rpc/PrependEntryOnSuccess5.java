package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependEntryOnSuccess5 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependEntryOnSuccess5(ArrayList list, Feature.Reply reply) {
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
        // On success the item goes ahead of every existing entry, so [a, b] becomes [item, a, b]
        // in the reply.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
