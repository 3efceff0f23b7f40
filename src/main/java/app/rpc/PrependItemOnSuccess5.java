package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess5 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess5(ArrayList list, Feature.Reply reply) {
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
        // The item is placed at index 0 and earlier entries shift right, e.g. [a] becomes [item,
        // a] in the reply.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
