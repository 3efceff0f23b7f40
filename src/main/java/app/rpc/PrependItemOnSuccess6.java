package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess6 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess6(ArrayList list, Feature.Reply reply) {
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
        // Prepending puts the item first, so [a, b] becomes [item, a, b]. The caller's own list
        // object is mutated.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
