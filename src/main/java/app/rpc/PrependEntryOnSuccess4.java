package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependEntryOnSuccess4 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependEntryOnSuccess4(ArrayList list, Feature.Reply reply) {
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
        // The item is prepended to the constructor's list, e.g. [a] becomes [item, a], and the
        // mutated list is replied.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
