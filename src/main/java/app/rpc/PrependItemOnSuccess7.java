package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependItemOnSuccess7 implements Messages.ValueCallback2<Messages.Item> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependItemOnSuccess7(ArrayList list, Feature.Reply reply) {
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
        // On success the item occupies index 0 and prior elements move up one, then the same list
        // is replied.
        arrayList.add(0, item);
        this.reply.reply(this.list);
    }
}
