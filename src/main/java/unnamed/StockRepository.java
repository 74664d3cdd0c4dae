package unnamed;

import java.util.List;

public class StockRepository {

    private final Database repository;

    private ProductDetails farm;

    public StockRepository(Database repository)
    {
        this.repository = repository;
    }

    public ProductDetails getFarm() {

        if (farm != null) return farm;

        final List<ProductDetails> farms = repository.query(ProductDetails.class, "SELECT * FROM Farm");

        if (farms.size() == 1)
            farm = farms.get(0);

        return farm;
    }
}
