package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependEntryOnSuccess2 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependEntryOnSuccess2(ArrayList list, Feature.Reply reply) {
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
        // The item lands first in the list, so [a, b] becomes [item, a, b], and that same object
        // is replied.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
